// Stand-in for q.rorbin.verticaltablayout.VerticalTabLayout: the app only names the type (an unused
// field), so this is just a vertically scrolling view of that name.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalTabLayout extends ScrollView {

    /**
     * Unlike the library's view, this constructor reads no tab attributes and adds no tab strip,
     * so the view stays empty.
     */
    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
