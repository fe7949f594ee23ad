/*
 * Builds a spec picker and tracks which options can be chosen. setSkuList builds the rows and
 * resets all state, and every tap goes through onOptionClick. onOptionClick updates selected,
 * calls refresh to restyle and enable every option, then notifies the listener. All methods share
 * three pieces of state: titles keeps the groups in display order, options holds every option view
 * tagged with its title and value, and selected maps a title to its chosen value. setSelectedSku
 * and getFirstUnelectedAttributeName act on the groups built by the last setSkuList call.
 */
package com.example.shopcode.sku.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.shopcode.beans.GoodsAttrIdBean;
import com.example.shopcode.beans.GoodsSkuDetailBean;
import com.example.shopcode.beans.GoodsSpecBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of options per spec group. An option can be chosen only if some in-stock SKU has it
 * together with the choices made in the other groups; once every group has a choice the matching
 * SKU goes to the listener.
 */
public class SkuSelectScrollView extends ScrollView {
    private final LinearLayout content;
    /**
     * Group titles in display order; findSku and getFirstUnelectedAttributeName walk it, and its
     * size tells when every group has a choice.
     */
    private final List<String> titles = new ArrayList<>();
    /**
     * Every option view across all rows; refresh restyles each one from its tag.
     */
    private final List<TextView> options = new ArrayList<>();
    /**
     * At most one value per group title, and a key is present only while that group has a choice.
     */
    private final Map<String, String> selected = new HashMap<>();
    /**
     * Never null: it starts empty, and setSkuList swaps a null argument for an empty list.
     */
    private List<GoodsSkuDetailBean> skuList = new ArrayList<>();
    private OnSkuListener listener;

    public SkuSelectScrollView(Context context) {
        this(context, null);
    }

    public SkuSelectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // All rows go into this one vertical child, because a ScrollView holds a single direct
        // child.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnSkuListener listener) {
        this.listener = listener;
    }

    public void setSkuList(List<GoodsSkuDetailBean> skus, List<GoodsSpecBean> groups) {
        // Turning null into an empty list spares every loop a null check; with no SKUs, every
        // option is then disabled.
        skuList = skus != null ? skus : new ArrayList<>();
        // Clears all earlier state and views, so each call rebuilds from scratch and forgets
        // earlier choices.
        titles.clear();
        options.clear();
        selected.clear();
        content.removeAllViews();
        // The cast truncates the density, e.g. 2.75 becomes 2, and every padding and margin below
        // uses that whole-number multiplier.
        int dp = (int) getResources().getDisplayMetrics().density;
        if (groups != null) {
            for (GoodsSpecBean group : groups) {
                String title = group.getTitle();
                // The title is added before the null-content check, so a group with no values
                // still counts toward titles.size(). Such a group can never be chosen by tapping,
                // so onSkuSelected never fires; duplicate titles likewise keep selected.size()
                // below titles.size().
                titles.add(title);
                TextView titleView = new TextView(getContext());
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setPadding(0, 8 * dp, 0, 4 * dp);
                content.addView(titleView);
                LinearLayout row = new LinearLayout(getContext());
                HorizontalScrollView rowScroll = new HorizontalScrollView(getContext());
                rowScroll.addView(row);
                content.addView(rowScroll);
                if (group.getContent() == null) continue;
                for (String value : group.getContent()) {
                    TextView option = new TextView(getContext());
                    option.setText(value);
                    // The tag pairs the group title with the value, so refresh can restyle the
                    // view without another lookup.
                    option.setTag(new String[]{title, value});
                    option.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
                    // Each lambda captures its own title and value, so one handler serves exactly
                    // one option.
                    option.setOnClickListener(v -> onOptionClick(title, value));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = 8 * dp;
                    row.addView(option, lp);
                    options.add(option);
                }
            }
        }
        // First pass: options that no in-stock SKU offers start disabled.
        refresh();
    }

    /** Shows the SKU's values as the choices, without calling the listener. */
    public void setSelectedSku(GoodsSkuDetailBean sku) {
        selected.clear();
        if (sku != null && sku.getAttr_id() != null) {
            for (GoodsAttrIdBean attr : sku.getAttr_id()) {
                // Only titles that have a row are kept, so attr entries for other groups are
                // ignored; values are not checked against stock.
                if (titles.contains(attr.getTitle())) selected.put(attr.getTitle(), attr.getContent());
            }
        }
        // refresh marks the matching options, and a value with no option view stays in selected
        // without showing anywhere.
        refresh();
    }

    /** Title of the first group without a choice, "" if all have one. */
    public String getFirstUnelectedAttributeName() {
        // Walks titles in display order, so the topmost unchosen group is named; with groups Color
        // and Size and only Size chosen, it returns Color.
        for (String title : titles) {
            if (!selected.containsKey(title)) return title;
        }
        return "";
    }

    private void onOptionClick(String title, String value) {
        // Tapping the current choice clears it, and this check comes before the availability test,
        // so a chosen value can always be deselected.
        if (value.equals(selected.get(title))) {
            selected.remove(title);
            refresh();
            // findAttr searches the SKU list and may return null when no SKU carries this pair, so
            // the listener can receive null.
            if (listener != null) listener.onUnselected(findAttr(title, value));
            return;
        }
        // A value that no in-stock SKU combines with the other groups' choices is ignored
        // silently, with no callback.
        if (!isAvailable(title, value)) return;
        // put replaces any earlier value of the same group, so switching options in a row takes
        // one tap, and no onUnselected fires for the replaced value.
        selected.put(title, value);
        // refresh runs before the listener, so the views already show the new state when the
        // callbacks run.
        refresh();
        if (listener == null) return;
        listener.onSelect(findAttr(title, value));
        // This tap passed isAvailable, and selected's keys now equal titles, so an in-stock SKU
        // matching all choices exists; findSku returns the first one in skuList order.
        if (selected.size() == titles.size()) {
            GoodsSkuDetailBean sku = findSku();
            if (sku != null) listener.onSkuSelected(sku);
        }
    }

    /** Whether an in-stock SKU has this value and the choices of the other groups. */
    private boolean isAvailable(String title, String value) {
        // Example: SKUs (Red, S, stock 3) and (Blue, M, stock 0) with Size=S chosen. Red is
        // available through the first SKU, while Blue is not, because its only SKU has no stock.
        for (GoodsSkuDetailBean sku : skuList) {
            // SKUs with zero or negative stock never count, and a SKU without this title yields
            // null from valueOf, which never equals value.
            if (sku.getProduct_stock() <= 0 || !value.equals(valueOf(sku, title))) continue;
            boolean match = true;
            for (Map.Entry<String, String> e : selected.entrySet()) {
                // The group's own current choice is skipped, so another value in the same row is
                // judged as a replacement rather than blocked by the existing choice.
                if (!e.getKey().equals(title) && !e.getValue().equals(valueOf(sku, e.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (match) return true;
        }
        return false;
    }

    private GoodsSkuDetailBean findSku() {
        for (GoodsSkuDetailBean sku : skuList) {
            if (sku.getProduct_stock() <= 0) continue;
            boolean match = true;
            for (String title : titles) {
                // Requires a choice for every title: with a group unchosen, selected.get returns
                // null and this line throws NullPointerException, so call it only after the size
                // check.
                if (!selected.get(title).equals(valueOf(sku, title))) {
                    match = false;
                    break;
                }
            }
            if (match) return sku;
        }
        return null;
    }

    private static String valueOf(GoodsSkuDetailBean sku, String title) {
        // Returns null for a SKU without attr_id or without this title; callers call equals on a
        // non-null value, so the null is never dereferenced.
        if (sku.getAttr_id() == null) return null;
        for (GoodsAttrIdBean attr : sku.getAttr_id()) {
            // If a SKU lists the same title twice, the first entry wins.
            if (title.equals(attr.getTitle())) return attr.getContent();
        }
        return null;
    }

    private GoodsAttrIdBean findAttr(String title, String value) {
        // Stock is ignored here: this returns the first matching attribute object in any SKU, the
        // same instance held in skuList, or null if no SKU has the pair.
        for (GoodsSkuDetailBean sku : skuList) {
            if (sku.getAttr_id() == null) continue;
            for (GoodsAttrIdBean attr : sku.getAttr_id()) {
                if (title.equals(attr.getTitle()) && value.equals(attr.getContent())) return attr;
            }
        }
        return null;
    }

    private void refresh() {
        // Calls isAvailable once per option, so the work grows with options times SKUs times
        // chosen groups, and it runs after every change.
        for (TextView option : options) {
            String[] titleAndValue = (String[]) option.getTag();
            boolean isSelected = titleAndValue[1].equals(selected.get(titleAndValue[0]));
            // A chosen option stays enabled even when isAvailable would reject it, e.g. after
            // setSelectedSku, so it can still be tapped to deselect.
            boolean enabled = isSelected || isAvailable(titleAndValue[0], titleAndValue[1]);
            option.setSelected(isSelected);
            option.setEnabled(enabled);
            // Three styles, tested in this order: chosen, available, then disabled.
            option.setBackgroundColor(isSelected ? Color.parseColor("#E53935")
                    : enabled ? Color.parseColor("#EEEEEE") : Color.parseColor("#F7F7F7"));
            option.setTextColor(isSelected ? Color.WHITE
                    : enabled ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }
}
