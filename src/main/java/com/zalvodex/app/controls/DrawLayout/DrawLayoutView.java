/*
 * Shows the drawer as a ListView inflated from draw_view. The list is fed by a
 * DrawLayoutViewAdapter built over listGroup, and the adapter is given this view through setView.
 * The view implements the item click, value, input, group and button callback interfaces and
 * forwards each event to the matching outer listener when one is registered, otherwise dropping
 * it. setList or loadListView has to run before an item click arrives, because ItemClicked
 * refreshes the adapter those methods create.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawLayoutView extends RelativeLayout
        implements IItemClickListener
        ,IItemValueListenter,
        IItemInputListener,
        DrawGroupClickListener,
        DrawLayoutButtonListener {
    /**
     * Stays null until setList or loadListView builds it.
     */
    DrawLayoutViewAdapter drawLayoutViewAdapter;
    private Context context;
    private ListView listView;
    //布局项监听 点击跳转
    private DrawLayoutClickListenter drawLayoutClickListenter;
    //布局注册按钮监听
    private DrawLayoutButtonListener drawLayoutButtonListener;
    //项值改变监听
    private DrawLayoutValueListener drawLayoutValueListener;
    //项输入监听
    private  DrawLayoutInputListener drawLayoutInputListener;

    /**
     * The view's own list of groups; setList refills it rather than keeping the caller's list, so
     * later changes to the caller's list reach the adapter only when setList runs again.
     */
    private List<DrawLayoutGroup> listGroup=new ArrayList<>();

    /**
     * Filled lazily by getTAG from a string resource.
     */
    private String TAG;
    /**
     * 选择项
     */
    DrawItemGroup buttonGroup=new DrawItemGroup();

    /**
     * Both constructors inflate the layout and store the context.
     */
    public DrawLayoutView(Context context) {
        super(context);
        // Inflating with this view as root attaches draw_view's children here, so draw_list_view
        // can be found right afterwards.
        LayoutInflater.from(context).inflate(R.layout.draw_view, this);
        listView = (ListView) this.findViewById(R.id.draw_list_view);
        this.context = context;
    }

    public DrawLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.draw_view, this);
        listView = (ListView) this.findViewById(R.id.draw_list_view);
        this.context = context;
    }

    /**
     * 注册 点击跳转监听
     */
    public void setDrawLayoutClickListenter(DrawLayoutClickListenter clickListenter){
        this.drawLayoutClickListenter=clickListenter;
    }

    /**
     * 获取点击监听对象
     */
    public DrawLayoutClickListenter getDrawLayoutClickListenter() {
        return drawLayoutClickListenter;
    }

    /**
     * 获取按钮监听对象
     */
    public DrawLayoutButtonListener getDrawLayoutButtonListener() {
        return drawLayoutButtonListener;
    }

    /**
     * 注册 项 按钮事件
     */
    public void setDrawLayoutButtonListener(DrawLayoutButtonListener clickListenter){
        this.drawLayoutButtonListener=clickListenter;
    }

    /**
     * 获取 值 监听事件
     */
    public DrawLayoutValueListener getDrawLayoutValueListener() {
        return drawLayoutValueListener;
    }

    /**
     * 注册项 修改值 监听事件
     */
    public void setDrawLayoutValueListener(DrawLayoutValueListener drawLayoutValueListener) {
        this.drawLayoutValueListener = drawLayoutValueListener;
    }

    public DrawLayoutInputListener getDrawLayoutInputListener() {
        return drawLayoutInputListener;
    }

    public void setDrawLayoutInputListener(DrawLayoutInputListener drawLayoutInputListener) {
        this.drawLayoutInputListener = drawLayoutInputListener;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
    public DrawLayoutViewAdapter getDrawLayoutViewAdapter() {
        return drawLayoutViewAdapter;
    }

    /**
     * A null list is rejected with an exception before listGroup is touched; otherwise the old
     * groups are cleared, the new ones are copied in, and a fresh adapter is built and attached on
     * every call.
     */
    public void setList(List<DrawLayoutGroup> list) throws Exception {
        if(list==null){
            throw  new Exception("list 对象未实例化");
        }
        if(listGroup!=null&&listGroup.size()>0){
            listGroup.clear();
        }else {
            listGroup=new ArrayList<>();
        }
        listGroup.addAll(list);
        drawLayoutViewAdapter=new DrawLayoutViewAdapter(context, LayoutInflater.from(context),listGroup);
        drawLayoutViewAdapter.setView(this);
        setAdapter(drawLayoutViewAdapter);
    }

    public List<DrawLayoutGroup> getList() {
        return listGroup;
    }

    /**
     * 装置属性列表
     */
    public void loadListView(){
        // Rebuilds the adapter over the current listGroup without replacing it, for example after
        // groups were edited through getList; any failure is logged instead of thrown.
        try {
            drawLayoutViewAdapter=new DrawLayoutViewAdapter(context, LayoutInflater.from(context),listGroup) {
            };
            drawLayoutViewAdapter.setView(this);
            setAdapter(drawLayoutViewAdapter);
        }catch (Exception ex){
            Log.e(getTAG(),ex.toString());
        }
    }

    @Override
    public void GroupClicked(DrawItemGroup drawItemGroup) {
        buttonGroup=drawItemGroup;
    }

    @Override
    public void ItemClicked(DrawItemHandler itemHandler) {
        // drawLayoutViewAdapter is set by setList and loadListView. The list is refreshed before the click is
        // forwarded, and the click is forwarded only for items with an openMark.
        drawLayoutViewAdapter.notifyDataSetChanged();
        if(StringUtil.isNotEmpty(itemHandler.getItem().getOpenMark())&&getDrawLayoutClickListenter()!=null){
            drawLayoutClickListenter.Send(itemHandler);
        }
    }

    @Override
    public void DrawButtonClicked(TextView button,int postion) {
        // Button and position are passed on unchanged, and the click is dropped when no button
        // listener is registered.
        if(getDrawLayoutButtonListener()!=null){
            drawLayoutButtonListener.DrawButtonClicked(button,postion);
        }
    }
    /**
     * 功能项值改变
     */
    @Override
    public void valueChange(DrawItemHandler drawItemHandler) {
        // A change with no handler or no registered value listener is dropped silently.
        if(drawItemHandler!=null&&getDrawLayoutValueListener()!=null) {
            drawLayoutValueListener.newValue(drawItemHandler);
        }
    }

    /**
     * 输入字符
     * @param   input 输入字符
     */
    @Override
    public void input(DrawItemHandler drawItemHandler, String input) {
        // Input with no handler or no registered input listener is dropped in the same way.
        if(drawItemHandler!=null&&getDrawLayoutInputListener()!=null) {
           drawLayoutInputListener.input(drawItemHandler,input);
        }
    }

    /**
     * 获取TAG
     */
    private String getTAG(){
        // The tag is read from the DrawLayoutView string resource and cached; without a context it
        // stays null, and the lookup is tried again on the next call.
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG=  context.getString(R.string.DrawLayoutView);
            }
        }
        return  TAG;
    }
}
