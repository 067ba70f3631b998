/*
 * Adds a custom text-selection toolbar to a WebView, and its items run rich-text editing commands
 * on the loaded page. startActionMode ignores the callback the platform passes in and starts the
 * mode through the parent with an inner CustomActionModeCallback. That callback builds the menu
 * titles and, on each tap, sends a javascript: URL calling document.execCommand, so the page edits
 * its own current selection. Commands like these act only where the page content is editable. The
 * mode ends by clearing focus.
 */
package never.slave.again.pdf.modify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewParent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    /**
     * Replaced with a fresh callback each time an action mode starts, so it refers to the most
     * recently started menu.
     */
    public CustomActionModeCallback mActionModeCallback;
    private ActionMode mActionMode;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Without a parent nothing can host the mode, so null is returned and no toolbar appears.
        // Otherwise the parent starts the mode for this view using the custom callback instead of
        // the one supplied.
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        mActionModeCallback = new CustomActionModeCallback();
        return parent.startActionModeForChild(this, mActionModeCallback);
    }

    public class CustomActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so the items built in
            // onCreateActionMode are kept as they are.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Dropping focus when the toolbar closes lets the selection go away with it.
            clearFocus();
            mActionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            // The items are fetched by position below, so editor_menu must hold at least twelve
            // items in the order undo, redo and then the ten formatting actions. With fewer items
            // getItem would throw.
            menuInflater.inflate(R.menu.editor_menu, menu);

            MenuItem item = menu.getItem(0);
            item.setIcon(R.drawable.ic_undo_black_24dp);

            item = menu.getItem(1);
            item.setIcon(R.drawable.ic_redo_black_24dp);

            // each title previews the formatting its action applies
            item = menu.getItem(2);
            SpannableString s = new SpannableString("Bold");
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(3);
            s = new SpannableString("Italic");
            s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(4);
            s = new SpannableString("Underline");
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(5);
            s = new SpannableString("Strikethrough");
            s.setSpan(new StrikethroughSpan(), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(6);
            s = new SpannableString("Red background");
            s.setSpan(new BackgroundColorSpan(Color.RED), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(7);
            s = new SpannableString("Yellow background");
            s.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(8);
            s = new SpannableString("Red text");
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(9);
            s = new SpannableString("Blue text");
            s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(10);
            s = new SpannableString("Normal size text");
            s.setSpan(new RelativeSizeSpan(1.4f), 0, s.length(), 0);
            item.setTitle(s);

            item = menu.getItem(11);
            s = new SpannableString("Small size text");
            s.setSpan(new RelativeSizeSpan(0.5f), 0, s.length(), 0);
            item.setTitle(s);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each known id maps to one execCommand call sent through loadUrl. True marks the tap
            // as handled, while unknown ids fall through to false so the framework treats them as
            // unhandled.
            switch (item.getItemId()) {
                case R.id.undo: {
                    loadUrl("javascript:document.execCommand('undo')");
                    return true;
                }
                case R.id.redo: {
                    loadUrl("javascript:document.execCommand('redo')");
                    return true;
                }
                case R.id.bold: {
                    loadUrl("javascript:document.execCommand('bold')");
                    return true;
                }
                case R.id.italic: {
                    loadUrl("javascript:document.execCommand('italic')");
                    return true;
                }
                case R.id.underline: {
                    loadUrl("javascript:document.execCommand('underline')");
                    return true;
                }
                case R.id.strikethrough: {
                    loadUrl("javascript:document.execCommand('strikethrough')");
                    return true;
                }
                case R.id.color_red_back: {
                    // backColor and foreColor take the colour as the third argument. The false in
                    // the middle is execCommand's show-UI flag.
                    loadUrl("javascript:document.execCommand('backColor',false,'#FF0000')");
                    return true;
                }
                case R.id.color_yellow_back: {
                    loadUrl("javascript:document.execCommand('backColor',false,'#FFFF00')");
                    return true;
                }
                case R.id.color_red_text: {
                    loadUrl("javascript:document.execCommand('foreColor',false,'#FF0000')");
                    return true;
                }
                case R.id.color_blue_text: {
                    loadUrl("javascript:document.execCommand('foreColor',false,'#0000FF')");
                    return true;
                }
                case R.id.normal_text: {
                    // fontSize uses the HTML size scale of 1 to 7, where 3 is the default size and
                    // 2 is one step smaller.
                    loadUrl("javascript:document.execCommand('fontSize',false,3)");
                    return true;
                }
                case R.id.small_text: {
                    loadUrl("javascript:document.execCommand('fontSize',false,2)");
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    }
}
