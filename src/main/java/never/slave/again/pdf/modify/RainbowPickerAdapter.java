/*
 * Supplies a grid of colour swatches. The constructor fills colorList with the colours and rgbList
 * with matching "r,g,b" strings in the same order, and getView paints one square view per
 * position.
 */
package never.slave.again.pdf.modify;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class RainbowPickerAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> colorList = new ArrayList<>();
    /**
     * Static so the dialog can map a clicked position back to its components. Each constructor
     * call appends the same sequence again, so the first entries always line up with colorList's
     * positions.
     */
    static List<String> rgbList = new ArrayList<>();
    int colorGridColumnWidth;

    public RainbowPickerAdapter(Context context) {
        this.context = context;
        colorGridColumnWidth = 85;
        // Six ramps of 16 steps each go round the hue circle: red to yellow, green, cyan, blue,
        // magenta and back toward red. The first ramp, for example, runs green through 0, 16, ...
        // 240, so 255 itself is not reached.
        for (int grn = 0; grn <= 255; grn += 16) {
            colorList.add(Color.rgb(255, grn, 0));
            rgbList.add("255," + grn + ",0");
        }

        for (int red = 255; red >= 0; red -= 16) {
            colorList.add(Color.rgb(red, 255, 0));
            rgbList.add(red + ",255,0");
        }

        for (int blu = 0; blu <= 255; blu += 16) {
            colorList.add(Color.rgb(0, 255, blu));
            rgbList.add("0,255," + blu);
        }

        for (int grn = 255; grn >= 0; grn -= 16) {
            colorList.add(Color.rgb(0, grn, 255));
            rgbList.add("0," + grn + ",255");
        }

        for (int red = 0; red <= 255; red += 16) {
            colorList.add(Color.rgb(red, 0, 255));
            rgbList.add(red + ",0,255");
        }

        for (int blu = 255; blu >= 0; blu -= 16) {
            colorList.add(Color.rgb(255, 0, blu));
            rgbList.add("255,0," + blu);
        }

        // Greys run from 255 down in steps of 11, giving 24 shades that end at 2. That makes 6 ×
        // 16 + 24 = 120 swatches in all.
        for (int x = 255; x >= 0; x -= 11) {
            colorList.add(Color.rgb(x, x, x));
            rgbList.add(x + "," + x + "," + x);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Only new views get the fixed 85 by 85 pixel size; recycled views already have it.
            imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setBackgroundColor(colorList.get(position));
        imageView.setId(position);
        return imageView;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by position; the dialog looks the colour itself up through
        // rgbList.
        return position;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

}
