/*
 * Feeds an expandable list with a two-level side menu: each SideMenuData in the backing list is a
 * group row, and its subMenuData list supplies that group's child rows. setList swaps in the list
 * by reference, and every count, item and view method reads that same list. Group and child rows
 * are inflated from separate layouts but share one ViewHolder class, which is kept as each row's
 * tag so recycled rows skip the view lookups. Two standalone helpers convert between pixels and
 * dp.
 */
package kr.co.Obvatec.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kr.co.Obvatec.R;
import kr.co.Obvatec.data.data.SideMenuData;
import kr.co.Obvatec.data.data.SubMenuData;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.util.CommonUtil;

/*
 * Purpose   : 사이드 메뉴 어뎁터
 */
public class SideMenuListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = SideMenuListAdapter.class.getSimpleName();

    /**
     * Starts empty so every count is zero before setList is called; setList may replace it with
     * null, which only getGroupCount checks for.
     */
    private ArrayList<SideMenuData> mListItem = new ArrayList<>();
    private Context mContext = null;

    /**
     * Shared by getGroupView and getChildView and reassigned at the start of every bind, so it
     * only ever refers to the holder of the row currently being bound.
     */
    ViewHolder viewHolder;

    public SideMenuListAdapter(Context context) {
        mContext = context;
    }

    /**
     * No change notification is sent here, and the caller's list is kept as is, so later edits to
     * it show up on the next query.
     */
    public void setList(ArrayList<SideMenuData> list) {
        mListItem = list;
    }

    @Override
    public int getGroupCount() {
        if (mListItem == null) return 0;
        return mListItem.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires every group to have a non-null subMenuData, whereas getGroupView treats null as
        // having no children.
        return mListItem.get(groupPosition).subMenuData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListItem.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListItem.get(groupPosition).subMenuData.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from multiplying the two positions: group 2, child 3 gives 2*100*3 = 600, and
        // any child in group 0 or at position 0 gets 0.
        return groupPosition * 100 * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final SideMenuData menuData = mListItem.get(groupPosition);
        // A holder is built only when a row is inflated; a recycled row returns the holder stored
        // as its tag at the end of its previous bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sidemenu_p, null);
            viewHolder = new ViewHolder();
            viewHolder.rlRoot = convertView.findViewById(R.id.rl_root);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.ivPlus = convertView.findViewById(R.id.iv_plus);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(menuData.menuNm);
        // The expand icon is shown only for groups with at least one child; its image still
        // follows isExpanded even when it is hidden.
        boolean visiblePlus = menuData.subMenuData != null && menuData.subMenuData.size() > 0;
        if (visiblePlus) {
            viewHolder.ivPlus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPlus.setVisibility(View.GONE);
        }
        if (isExpanded) {
            viewHolder.ivPlus.setImageDrawable(CommonUtil.getDrawable(mContext, R.drawable.side_close_icon));
        } else {
            viewHolder.ivPlus.setImageDrawable(CommonUtil.getDrawable(mContext, R.drawable.side_open_icon));
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * 그룹 자식 뷰 만들기
     * groupPosition = 부모 항목 번호,
     * childPosition = 자식 항목 번호
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final SubMenuData subMenu = mListItem.get(groupPosition).subMenuData.get(childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sidemenu_c, null);

            // Child rows fill vBorder and hitImage but leave ivPlus unset, so this holder only
            // works with the child layout.
            viewHolder = new ViewHolder();
            viewHolder.rlRoot = convertView.findViewById(R.id.rl_root);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.vBorder = convertView.findViewById(R.id.v_border);
            viewHolder.hitImage = convertView.findViewById(R.id.hit_image);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 마지막 자식 항목에만 구분선 표시
        if (isLastChild) {
            viewHolder.vBorder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vBorder.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(subMenu.menuNm);
        // The icon path is relative: it is appended to the server API base URL, and an empty or
        // null path hides the image view.
        if(subMenu.iconUrl != null && !subMenu.iconUrl.equals("")){
            viewHolder.hitImage.setVisibility(View.VISIBLE);
            // This local drawable is never displayed; only its intrinsic size is read, so the
            // remote icon is scaled to the same dimensions as the bundled one.
            Drawable drawable	 = mContext.getResources().getDrawable(R.drawable.ico_menu_hit);
            String iconUrl = ServerApis.getServerApiUrl()+subMenu.iconUrl;
            Glide.with(mContext)
                    .load(iconUrl)
                    .fitCenter()
                    .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                    .into(viewHolder.hitImage);
        }else{
            viewHolder.hitImage.setVisibility(View.GONE);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        final SubMenuData subMenu = mListItem.get(groupPosition).subMenuData.get(childPosition);
        // A child is selectable only when its entry is non-null; an out-of-range position throws
        // instead of returning false.
        return subMenu != null;
    }


    /**
     * item_sidemenu_p.xml
     * item_sidemenu_c.xml
     * 보여줄 뷰를 기억한다
     */
    private class ViewHolder {
        RelativeLayout rlRoot;
        TextView tvTitle;
        ImageView ivPlus;
        View vBorder; //구분선
        ImageView hitImage;
    }

    /**
     * 픽셀 to dp / 비율이 1.0 이면 4.0 배, 1.5 나 2.0 이면 2.0 배로 바꿔서 계산
     */
    public float pxToDp(final Context context, final float px) {

        // Worked example for 30 px: density 1.0 becomes 4.0 and gives 7.5, density 1.5 becomes 3.0
        // and gives 10, and any other density, such as 3.0, is used unchanged and gives 10.
        float convertRatio = context.getResources().getDisplayMetrics().density;
        if (convertRatio == 1.0) {
            convertRatio *= 4.0;
        } else if (convertRatio == 1.5) {
            convertRatio *= 2.0;
        } else if (convertRatio == 2.0) {
            convertRatio *= 2.0;
        }

        return px / convertRatio;
    }

    /**
     * dp to px
     */
    public int dpToPx(final Context context, final float dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.625 gives 26.25 and then 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


}
