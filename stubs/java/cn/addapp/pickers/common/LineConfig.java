// Stand-in for android-pickers (cn.addapp) LineConfig: colour of the lines between picker rows.
package cn.addapp.pickers.common;

public class LineConfig {
    private int color = 0xFFDDDDDD;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
