/*
 * Tree picker control for bill forms. Tapping the field or its button shows or hides a panel
 * containing a TreeListView. The first opening loads root nodes from the control's web API, and
 * expanding a node fetches its children on demand at level + 1. Queries come from the
 * OnTreeDataListener and can carry a cascading filter built from another control's value. Choosing
 * a node hides the panel, stores the node and sends its data to the select-data listener and the
 * global dialog listener. The adapter is created lazily on the UI thread and dropped by clear.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TreeListView.TreeListView;
import com.zalvodex.app.controls.TreeListView.TreeListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillSelectDialogUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用流程单据表单控件-树控件
 */
public class ControlTree extends Control{

    public ControlTree() {
        super();
    }

    public ControlTree(Context context, BillItem item, boolean master){
        super(context,item,master);
    }

    /**
     * Created on first display and set to null by clear. The next showTreeView then builds a new
     * adapter from the current data source.
     */
    private TreeListViewAdapter treeAdapter;

    private TreeListView treeList;

    /**
     * Collapsible panel that holds the tree. Its visibility is the only record of whether the tree
     * is open.
     */
    private HorizontalScrollView treeLayout;

    /**
     * Divider that is shown and hidden together with the tree panel.
     */
    private View line;

    /**
     * Expand or collapse handler. A closed node that has children but none loaded yet triggers a
     * fetch. A closed node whose children are already loaded simply opens.
     */
    TreeListViewAdapter.OnTreeTipClickListener onTreeTipClickListener=(position, item) -> {
        if(item!=null&&item.isHadList()&&!item.isOpen()&&
                (item.getTreeList()==null||item.getTreeList().size()==0)){
            getItemTreeData(position,item);
        }
        else if(item!=null&&item.isHadList()&&!item.isOpen()&&
                item.getTreeList()!=null&&item.getTreeList().size()>0){
            treeAdapter.doOpen(position,item);
        }
        else{
            treeAdapter.doClose(position,item);
        }
    };

    /**
     * Node selection. The panel is hidden before the value is set, so the tree closes even if a
     * listener below throws.
     */
    TreeListViewAdapter.OnTreeTextClickListener onTreeTextClickListener = (position, item) -> {
        hideTree();
        set(item,true);
        if(item!=null){
            // Map content sends the node's data map, and any other content is sent as it is. For
            // example, a row loaded from the API gives its full column map to the listener.
            if(item.getContent() instanceof Map){
                selectData(item.getDataMap());
            }
            else{
                selectData(item.getContent());
            }
            // A global listener held by BillSelectDialogUtil also receives the chosen node when
            // one is registered.
            if(BillSelectDialogUtil.getListener()!=null){
                BillSelectDialogUtil.getListener().Handle(item);
            }
        }
        else{
            // A null node still reaches the listener, as null data.
            selectData(null);
        }
    };

    /**
     * Forwards data only when a select-data listener exists; the third argument is always null.
     */
    public void selectData(Object data){
        if(hasSelectDataListener()){
            getOnSelectDataListener().onSelectData(this, data, null);
        }
    }

    /**
     * Inflates the tree layout, adds it to the parent and binds the inherited view fields to its
     * children. The tree-data listener is stored first because every later query asks it for
     * parameters.
     */
    public View createItemView(ViewGroup viewGroup, OnTreeDataListener onTreeDataListener){
        try{
            this.setOnTreeDataListener(onTreeDataListener);
            View viewTree = LayoutInflater.from(getContext()).inflate(R.layout.billcontroltree_layout, null);
            // The item's back colour must be a string that Color.parseColor accepts. An invalid
            // value throws, and the catch turns it into a toast.
            if(StringUtil.isNotEmpty(getItem().getBackColor())){
                viewTree.setBackgroundColor(Color.parseColor(getItem().getBackColor()));
            }
            else{
                viewTree.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            viewGroup.addView(viewTree);
            // The visible row height is at least 48 dp. A null height becomes 48, 30 becomes 48,
            // and 60 stays 60 before conversion to pixels.
            Integer heigth = this.getHeigth();
            if(heigth==null){
                heigth = 48;
            }
            if(heigth<48){
                heigth = 48;
            }
            //加载所见布局
            View showLayout = viewTree.findViewById(R.id.show_layout);
            ViewGroup.LayoutParams params = showLayout.getLayoutParams();
            params.height = DensityUtil.dipToPx(getContext(),heigth);
            showLayout.setLayoutParams(params); //将设置的数值赋值给layout

            line = viewTree.findViewById(R.id.line);
            treeLayout = viewTree.findViewById(R.id.hide_layout);
            treeList = (TreeListView) viewTree.findViewById(R.id.tree_view);

            // These setters fill the inherited fields that the click and focus wiring below
            // dereference, so they must run first.
            this.setLabelView((TextView) viewTree.findViewById(R.id.billcontrolitem_lable));
            this.setEditLayout((RelativeLayout) viewTree.findViewById(R.id.billcontrolitem_editview));
            this.setContentView((EditText) viewTree.findViewById(R.id.billcontrolitem_content));
            this.setDelView((ImageView) viewTree.findViewById(R.id.billcontrolitem_del));
            this.setSelectView(viewTree.findViewById(R.id.billcontrolitem_select));
            this.setSelectImageView((ImageButton) viewTree.findViewById(R.id.billcontrolitem_button));
            this.setView(viewTree);
            // TYPE_NULL keeps the keyboard away, so tapping the field only toggles the tree.
            this.contentView.setInputType(InputType.TYPE_NULL);
            // The button and the text field share the same toggle and edit check, so either one
            // opens the tree.
            this.selectView.setOnClickListener(v -> {
                if(isCanEdit()&&!isReadOnly()) {
                    showOrHideTree();
                }
            });
            this.contentView.setOnClickListener(v -> {
                if(isCanEdit()&&!isReadOnly()) {
                    showOrHideTree();
                }
            });
            this.contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    controlFocusChange(getContext(),view,b);
                    if(hadOtherFocusChange()){
                        getOtherFocusChange().set(b);
                    }
                }
            });
            // Returning false lets the list handle the touch itself.
            treeList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent from taking the gesture, so the tree can scroll inside a
                    // scrolling form.
                    treeList.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

        }
        catch (Exception e){
            AppUtil.Toast(getContext(),getTAG() + context.getString(R.string.CreateItemViewFailure),e);
        }
        return view;
    }

    /**
     * A visible panel is hidden. Otherwise the panel is shown, and root data is loaded once when
     * there is no data source yet; an existing data source is only shown again.
     */
    private void showOrHideTree(){
        try {
            if (treeLayout.getVisibility() == View.VISIBLE) {
                hideTree();
            }
            else {
                showTree();
                if(getDataSource()==null){
                    this.getItemTreeData(null,null);
                }
                else{
                    showTreeView();
                }
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.ShowOrHideTreeFailure),e);
        }
    }

    /**
     * Shows the divider and panel and switches the button icon to its open state.
     */
    private void showTree(){
         try {

             line.setVisibility(View.VISIBLE);
             treeLayout.setVisibility(View.VISIBLE);
             selectImageView.setBackground(context.getResources().getDrawable(R.drawable.icon_xianshi));
         }catch (Exception e){
             AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.ShowTreeFailure),e);
         }
     }

    /**
     * Reverses showTree and restores the choose icon.
     */
    private void hideTree(){
         try {
             line.setVisibility(View.GONE);
             treeLayout.setVisibility(View.GONE);
             selectImageView.setBackground(context.getResources().getDrawable(R.drawable.icon_choose));
         }catch (Exception e){
             AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.HideTreeFailure),e);
         }
     }

    /**
     * Starts from the parameter returned by the tree-data listener for the given node, which is
     * null for the root. If that call throws, the new empty BillParameter is returned instead.
     */
    private BillParameter getTreeParameter(SelectItem item) {

        BillParameter parameter = new BillParameter();
        try {

            parameter =  getOnTreeDataListener().onTreeData((Control)this,item);
            if (this.getControlSourceId()!=null&&StringUtil.isNotEmpty(this.getSourceColumn())
                    &&getControls()!=null&&getControls().size()>0){
                // The source control is found by id only once, and the first match is stored for
                // later calls.
                if(this.getSourceControl()==null) {
                    for (Control control : getControls()) {
                        if (control != null && control.getControlId() != null && control.getControlId().equals(this.getControlSourceId())) {
                            this.setSourceControl(control);
                            break;
                        }
                    }
                }
                // A filter column is also required here. Without one, the listener's parameter is
                // returned unchanged.
                if(this.getSourceControl()!=null&&StringUtil.isNotEmpty(this.getFilterColumn())) {
                    Object value = this.getSourceControl().getData(this.getSourceColumn());
                    if (value != null && StringUtil.isNotEmpty(value.toString())) {
                        // Builds a one-element list: an "and" group holding a single filterColumn
                        // = value condition.
                        SearchParameter filterParam = new SearchParameter();
                        filterParam.setSymbol("and");
                        SearchParameter para = new SearchParameter(this.getFilterColumn(), "=", value.toString());
                        filterParam.addItem(para);
                        List<SearchParameter> params = new ArrayList<>();
                        params.add(filterParam);
                        // Overwrites any JSON that the listener put into the parameter, so only
                        // the cascading condition is sent.
                        parameter.setJson(JsonUtil.toJson(params));
                    }
                }
            }

        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.GetParameterFailure),e);
        }
        return parameter;
    }

    /**
     * Fetches nodes from the control's web API. A null selectItem loads the root level; otherwise
     * the children of that node are loaded and then opened at the given position.
     */
    private void getItemTreeData(Integer position,SelectItem selectItem){
        try {
            // Does nothing without a web API URL, so the tree simply stays empty.
            if (getWebApi()!=null&&getWebApi().length() > 0) {


                BillParameter queryParameter = getTreeParameter(selectItem);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity entity) {
                        if (entity != null) {
                            try {
                                // A code of 1 means success. Any other code shows the server
                                // message, and a null entity is ignored.
                                if (entity.getCode() == 1) {

                                    List<LinkedTreeMap<String,Object>> maps = null;
                                    // Content may come back as a JSON string or as an already
                                    // parsed list, and both forms end up as a list of maps.
                                    if (entity.getContent() instanceof String){
                                        maps = JsonUtil.toObject(entity.getContent().toString(), new TypeToken<List<LinkedTreeMap<String,Object>>>() {});
                                    }
                                    else {

                                        maps = (List<LinkedTreeMap<String, Object>>) entity.getContent();
                                    }

                                    // The tree level comes from the request type: root rows get
                                    // level 0, and children get their parent's level + 1.
                                    if(selectItem==null) {
                                        List<SelectItem> list = AppUtil.ConvertToTreeItem(maps, getValueColumn(), getTextColumn(), "#HADTREE#", 0);
                                        setDataSource(list);
                                        showTreeView();
                                    }
                                    else{
                                        //点击了展开按钮,加载子节点后展开树
                                        List<SelectItem> list2 =  AppUtil.ConvertToTreeItem(maps,getValueColumn(),getTextColumn(),"#HADTREE#",selectItem.getLevel()+1);
                                        // The children are attached to the node before doOpen, so
                                        // the adapter can insert them. doOpen runs on the UI
                                        // thread because this callback may not.
                                        selectItem.setTreeList(list2);
                                        AppUtil.setUI(context,(context1)->{
                                            treeAdapter.doOpen(position,selectItem);
                                        });
                                    }
                                } else {
                                    // The first toast argument is empty, so only the server's
                                    // message is shown.
                                    AppUtil.Toast(getContext(), "", entity.getMessage());
                                }
                            }catch (Exception e){
                                AppUtil.Toast(getContext(), getTAG()+getContext().getString(R.string.GetDataFailure),e);
                            }
                        }
                    }
                });
                // The same parameter is set as the request content and also passed to ApiManager
                // with the control's item.
                webApi.setContent(queryParameter);
                webApi.setUrl(getWebApi());
                ApiManager.getInstance().sendMsg(getItem(), queryParameter, webApi);
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.GetItemTreeDataFailure),e);
        }
    }

    /**
     * All adapter work is posted to the UI thread because this method is also reached from network
     * callbacks.
     */
    private void showTreeView(){
        try {
            AppUtil.setUI(context, (context1)-> {
                // The adapter is built only once with the current data source. Later calls only
                // call notifyDataSetChanged.
                if (treeAdapter == null) {
                    treeAdapter = new TreeListViewAdapter(context,
                            treeList, treeLayout, (List<SelectItem>) getDataSource(),
                            onTreeTipClickListener, onTreeTextClickListener);
                }
                treeAdapter.notifyDataSetChanged();
            });
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ShowTreeViewFailure),e);
        }
    }

    @Override
    public void clear(){
        super.clear();
        if(treeAdapter!=null){
            // Empties the adapter's items before dropping it, so the next display starts a new
            // adapter.
            treeAdapter.setVector(null);
            treeAdapter = null;
        }
    }

    @Override
    public String getTAG() {
        // Uses the ControlTree string resource as the default tag once a context exists.
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            setTAG(getContext().getString(R.string.ControlTree));
        }
        return super.getTAG();
    }
}
