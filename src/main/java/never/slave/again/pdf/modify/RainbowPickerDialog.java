/*
 * Shows the colour grid in a non-cancelable dialog. When a swatch is tapped, it sets the colour of
 * the Paint passed in by the caller, so the caller sees the change through its own object. Both
 * buttons and the swatch click set MainActivity.done to true before dismissing.
 */
package never.slave.again.pdf.modify;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

public class RainbowPickerDialog extends Dialog {
    Dialog dialog;
    Paint mPaint;

    public RainbowPickerDialog(Context context, Paint mPaint) {
        super(context);
        setTitle("Color");
        this.mPaint = mPaint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        dialog = this;
        // Because the dialog is not cancelable, it closes through the buttons or a swatch, and
        // each of those sets MainActivity.done.
        setCancelable(false);
        Button restoreColor = findViewById(R.id.restoreColor);
        restoreColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the Paint colour unchanged; this button and the cancel button behave the
                // same way.
                MainActivity.done = true;
                dialog.dismiss();
            }
        });
        Button cancelColor = findViewById(R.id.cancelColor);
        cancelColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.done = true;
                dialog.dismiss();
            }
        });
        GridView gridView = findViewById(R.id.gridViewColors);
        gridView.setBackgroundColor(Color.BLACK);
        gridView.setAdapter(new RainbowPickerAdapter(getContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rgbList, whose order matches the adapter's colours, and the
                // "r,g,b" string is split back into three ints.
                String rgb = RainbowPickerAdapter.rgbList.get(position);
                String[] split = rgb.split(",");
                mPaint.setColor(Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])));
                MainActivity.done = true;
                dismiss();
            }
        });
    }
}
