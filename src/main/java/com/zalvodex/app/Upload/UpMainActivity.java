/*
 * Shows a folder tree fetched from the server as a list the user can browse, search, extend with
 * new folders and leave by logging out. getDirectory loads the root list; folder clicks swap in a
 * child list and the back icon swaps in the parent list. Each child list's first item keeps a link
 * to the parent list and the folder path to restore, so the back step can undo a folder click.
 * curPath holds the folder shown, which createDirectory sends to the server, and the path TextView
 * works as a breadcrumb built with ">" separators. Leaving the screen logs out, then finish
 * deletes the local cache directory.
 */
package com.zalvodex.app.Upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.R;
import com.zalvodex.app.Upload.FileListView.FileItem;
import com.zalvodex.app.Upload.FileListView.FileListView;
import com.zalvodex.app.Upload.FileListView.FileListViewAdapter;
import com.zalvodex.app.controls.ClearEditTextWithIcon.ClearEditTextWithIcon;
import com.zalvodex.app.controls.InputDialog.InputDialog;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.UserDialog.UserDialog;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.receiver.ReceiverUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpMainActivity extends AppCompatActivity {

    /**
     * Root list of the tree, replaced as a whole when getDirectory succeeds.
     */
    private List<FileItem> fileItemList = new ArrayList<>();
    private FileListView fileListView;
    FileListViewAdapter fileListViewAdapter;
    /**
     * The list on screen, always the one last handed to the adapter, so search and folder creation
     * act on the level in view.
     */
    List<FileItem> currentFileList  = new ArrayList<>();
    private ImageView backFileBtn;
    private TextView filePath;
    /**
     * Path of the folder on screen; it starts null and is null again after going back to the root,
     * so a folder created at the root is sent with a null path.
     */
    private String curPath;
    /**
     * Holds the btn_new button used for folder creation; the create_user button in initView is
     * only a local variable.
     */
    private Button createBtn;
    /**
     * Order matters: initView must build the adapter before getDirectory, because the request
     * callback writes into that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_up_main);
            init();
            initView();
            getDirectory();
        }
        catch(Exception ex)
        {
            AppUtil.Toast(UpMainActivity.this,getClass().getSimpleName()+getString(R.string.OnCreateFailure),ex);
        }
    }

    private void init()
    {

    }

    /**
     * Finds the views and wires search, back navigation, folder clicks, file uploads, folder
     * creation and the admin-only user button around a single adapter.
     */
    private void initView() {
        try {
            // This local refers to the create_user button, distinct from the createBtn field
            // assigned a few lines below.
            Button createBtn=(Button)findViewById(R.id.create_user);
            ClearEditTextWithIcon edtSearch = (ClearEditTextWithIcon) findViewById(R.id.search_view);
            backFileBtn= (ImageView) findViewById(R.id.back_btn);
            filePath= (TextView) findViewById(R.id.path);
            fileListView = (FileListView) findViewById(R.id.content);
            this.createBtn=findViewById(R.id.btn_new);

            // Runs a search on the IME send or done action or on an Enter key press, ignores empty
            // input and clears the box after searching.
            edtSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction()) {
                    String key=edtSearch.getText().toString();
                    if(StringUtil.isNotEmpty(key)){
                        searchDirectory(key);
                        edtSearch.setText("");
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            });
            // Goes up one level only when the shown list is non-empty and its first item carries a
            // parent list; at the root curPath is just reset to null.
            backFileBtn.setOnClickListener(v->{
                if(fileListViewAdapter.getVector()!=null&&fileListViewAdapter.getVector().size()>0){
                    List<FileItem> parentList=((FileItem)fileListViewAdapter.getVector().get(0)).getParentList();
                    if(parentList!=null){
                        // The parent list's first item keeps the path that was current before the
                        // folder click, so curPath goes back to it. Example: at the root with
                        // curPath null, opening folder A stores null on the root's first item;
                        // going back reads that null again.
                        curPath = parentList.get(0).getParentPath();
                        fileListViewAdapter.setVector(parentList);
                        fileListViewAdapter.notifyDataSetChanged();
                        // Cuts the breadcrumb at its last ">", so "Root>A>B" becomes "Root>A".
                        filePath.setText(filePath.getText().toString().substring(0,filePath.getText().toString().lastIndexOf(">")));
                        currentFileList=parentList;
                    }else
                        curPath = null;
                }
            });
            fileListViewAdapter = new FileListViewAdapter(this, fileListView,fileItemList);
            addViewDivider(fileListView, 1, R.color.colorGray);
            // Only folders with a non-empty child list open; an empty folder or a plain file does
            // nothing on click.
            fileListViewAdapter.setFileClickListener((parent, childFileItem) -> {
                if (childFileItem.getItemList() != null && !childFileItem.getItemList().isEmpty()) {
                    // The current path and list are saved on the first items of the outgoing and
                    // incoming lists before they are replaced; the back handler needs both links.
                    currentFileList.get(0).setParentPath(curPath);
                    curPath = childFileItem.getPath();
                    ((FileItem)childFileItem.getItemList().get(0)).setParentList(currentFileList);
                    fileListViewAdapter.setVector(childFileItem.getItemList());
                    currentFileList = childFileItem.getItemList();
                    fileListViewAdapter.notifyDataSetChanged();
                    // Appends the folder name, keeping the breadcrumb in step with the depth the
                    // back handler removes.
                    filePath.setText(filePath.getText() + ">" + childFileItem.getName());
                }
            });
            // Opens RecordActivity for the chosen item, passing its path and name as the "Path"
            // and "Name" extras.
            fileListViewAdapter.setUploadClickListener(childFileItem -> {
                String path=childFileItem.getPath();
                Intent intent=new Intent(UpMainActivity.this, RecordActivity.class);
                intent.putExtra("Path",path);
                intent.putExtra("Name",childFileItem.getName());
                startActivity(intent);
            });
            fileListViewAdapter.notifyDataSetChanged();

            this.createBtn.setOnClickListener(v->{
              createDirectory();
            });

            // The create_user button is shown only to admins, and opens a "new user" dialog whose
            // confirm calls createUser.
            if(CacheUtil.getCurrentErpUser().isAdmin()){
                createBtn.setVisibility(View.VISIBLE);
                createBtn.setOnClickListener(v->{
                    UserDialog ud = new UserDialog(UpMainActivity.this, "新建用户");
                    ud.setUserConfirmListener((userName,userPassword,isAdmin)->{
                        createUser(userName,userPassword,isAdmin);
                    });
                    ud.show();
                });
            }else{
                createBtn.setVisibility(View.GONE);
            }

        }
        catch (Exception ex){
            AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.InitViewFailure),ex);
        }
    }

    /**
     * Converts the height from dp to pixels and attaches a vertical divider that is not drawn
     * after the last row.
     */
    private void addViewDivider(RecyclerView view, int height, int color) {
        try {
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil
                    .dipToPx(this, height), getResources()
                    .getColor(color));
            divider.setDrawLastItem(false);
            view.addItemDecoration(divider);
        }
        catch (Exception ex){
            AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.AddViewDividerFailure),ex);
        }

    }



    /**
     * Compares the key to the names in the shown list only, exactly and with case, and stops at
     * the first match.
     */
    private void searchDirectory(String key){
        try{
            if(null!=currentFileList){
                for(int i=0;i<currentFileList.size();i++){
                   FileItem item=currentFileList.get(i);
                   if(key.equals(item.getName())){
                       fileListView.scrollToPosition(i);
                       LinearLayoutManager llm = (LinearLayoutManager)fileListView.getLayoutManager();
                       // The second scroll uses an offset of 0 so the matching row lands at the
                       // top of the list, not just somewhere in view.
                       llm.scrollToPositionWithOffset(i,0);
                       break;
                   }
                }
            }
        }catch (Exception ex){

        }
    }


    /**
     * Asks the server at upload/getFileDirectory for the whole tree; the response arrives in
     * onNext, where a code of 1 means success.
     */
    private void getDirectory(){
        try{
            HttpOnNextListener<BaseResultEntity> httpOnNextListener=new HttpOnNextListener<BaseResultEntity>(){
                @Override
                public void onNext(BaseResultEntity subjects) {//访问成功调用执行
                    try{
                        if(null!=subjects&&subjects.getCode()==1) {
                            // The content is parsed with Gson into a nested FileItem list, in
                            // which each folder item holds its children.
                            List<FileItem> list= JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<FileItem>>(){});
                            fileItemList=list;
                            currentFileList=fileItemList;
                            // The root list becomes the adapter's list and the current list at
                            // once, so browsing starts at the root.
                            fileListViewAdapter.setVector(fileItemList);
                            AppUtil.setUI(UpMainActivity.this, context -> {
                                fileListViewAdapter.notifyDataSetChanged();
                            });
                        }else{
                            AppUtil.Toast(UpMainActivity.this,"获取目录失败，请重试");
                            AppUtil.Toast(null,getClass().getSimpleName(),subjects.getMsg()==null?subjects.getMessage():subjects.getMsg());
                        }
                    }catch (Exception ex){
                        AppUtil.Toast(UpMainActivity.this,getClass().getSimpleName()+getString(R.string.GetSignRecordFailure),ex);
                    }
                }
            };
            WebApi webApi=new WebApi(httpOnNextListener,this);
            webApi.setUrl("upload/getFileDirectory");
            ApiManager.getInstance().sendMsg(webApi);
        }catch (Exception ex){
        }
    }

    /**
     * Asks for a name in a dialog, rejects names with path or wildcard characters, then asks the
     * server to create the folder under curPath.
     */
    private void createDirectory()
    {
       try{
           InputDialog inputDialog = new InputDialog(this, "新建", "请输入文件目录名");
           inputDialog.setInputConfirmListener(obj -> {
               if(StringUtil.isNotEmpty(obj)){
                   String ipt=(String)obj;
                   // Rejects the full-width slash as well as /, \, *, ?, <, > and |, so an input
                   // such as "a/b" shows the error toast and no request is sent.
                   if(ipt.contains("／")||ipt.contains("/")||ipt.contains("\\")||ipt.contains("*")||ipt.contains("?")||ipt.contains("<")||ipt.contains(">")||ipt.contains("|"))
                        AppUtil.Toast(this,"文件夹名不能包含下列任何字符：\n/\\*?<>|");
                   else{
                       Map<String,Object> params=new HashMap<>();
                       params.put("name",ipt);
                       params.put("path",curPath);
                       HttpOnNextListener<BaseResultEntity> httpOnNextListener=new HttpOnNextListener<BaseResultEntity>(){
                           @Override
                           public void onNext(BaseResultEntity subjects) {//访问成功调用执行
                               try{
                                   if(null!=subjects&&subjects.getCode()==1) {
                                       // The server returns the new folder as one FileItem, which
                                       // is appended to the list on screen and not re-fetched.
                                       FileItem item= JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<FileItem>(){});
                                       AppUtil.setUI(UpMainActivity.this, context -> {
                                           currentFileList.add(item);
                                           fileListViewAdapter.notifyDataSetChanged();
                                       });
                                       AppUtil.Toast(UpMainActivity.this,"创建成功");

                                   }else{
                                       AppUtil.Toast(UpMainActivity.this,"创建失败");
                                       AppUtil.Toast(null,getClass().getSimpleName(),subjects.getMsg()==null?subjects.getMessage():subjects.getMsg());
                                   }
                               }catch (Exception ex){
                                   AppUtil.Toast(UpMainActivity.this,getClass().getSimpleName()+getString(R.string.GetSignRecordFailure),ex);
                               }
                           }
                       };
                       WebApi webApi=new WebApi(httpOnNextListener,this);
                       webApi.setContent(JsonUtil.toJson(params));
                       webApi.setUrl("upload/createDirectory");
                       ApiManager.getInstance().sendMsg(webApi);
                   }
               }
           });
           inputDialog.show();
       }catch (Exception ex){
           AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.AddViewDividerFailure),ex);
       }
    }

    /**
     * Sends the name, password and admin flag to upload/createUser; the only response handling is
     * a success or failure toast.
     */
    private void createUser(String userName,String userPassword,boolean isAdmin){
        try{
                Map<String,Object> params=new HashMap<>();
                params.put("name",userName);
                params.put("password",userPassword);
                params.put("isAdmin",isAdmin);
                HttpOnNextListener<BaseResultEntity> httpOnNextListener=new HttpOnNextListener<BaseResultEntity>(){
                    @Override
                    public void onNext(BaseResultEntity subjects) {//访问成功调用执行
                        try{
                            if(null!=subjects&&subjects.getCode()==1) {
                                AppUtil.Toast(UpMainActivity.this,"创建成功");

                            }else{
                                AppUtil.Toast(UpMainActivity.this,"创建失败");
                                AppUtil.Toast(null,getClass().getSimpleName(),subjects.getMsg()==null?subjects.getMessage():subjects.getMsg());
                            }
                        }catch (Exception ex){
                            AppUtil.Toast(UpMainActivity.this,getClass().getSimpleName()+getString(R.string.CreateUserFailure),ex);
                        }
                    }
                };
                WebApi webApi=new WebApi(httpOnNextListener,this);
                webApi.setContent(JsonUtil.toJson(params));
                webApi.setUrl("upload/createUser");
                ApiManager.getInstance().sendMsg(webApi);

        }catch (Exception ex){
            AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.CreateUserFailure),ex);
        }
    }


    /**
     * On the back key press, asks for confirmation, warning that files created here are cleared
     * after quitting, and logs out if the user agrees.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                final TipDialog tipDialog = new TipDialog(UpMainActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?\n退出后将清空生成的文件！");
                tipDialog.SetTipConfirmListener(obj -> {
                    tipDialog.dismiss();
                    boolean isOk = obj;
                    if (isOk) {
                        final LoadingDialog logoutLoading = new LoadingDialog(UpMainActivity.this, getString(R.string.logouting));
                        logoutLoading.show();
                        // The completion and error callbacks run the same teardown (heartbeat
                        // service, both web sockets, Bluetooth receiver, token), so a failed
                        // logout still closes the session locally; only the toast text differs.
                        ApiManager.logout(UpMainActivity.this, new Manager.NextListener() {
                            @Override
                            public void onComplete(Context context, Object obj) {
                                HeartUtil.getInstance().stopHeartService();
                                BMWebSocketClient.closeWebSocket();
                                AppWebSocketClient.closeWebSocket();
                                ReceiverUtil.unregisterBluetoothReceiver(context);

                                logoutLoading.dismiss();
                                // Clearing the token before finish marks the session as ended for
                                // code that reads AppUtil.Token.
                                AppUtil.Token = "";
                                AppUtil.Toast(context, "", (String) obj);
                                UpMainActivity.this.finish();
                            }

                            @Override
                            public void onError(Context context, Throwable t) {
                                HeartUtil.getInstance().stopHeartService();
                                BMWebSocketClient.closeWebSocket();
                                AppWebSocketClient.closeWebSocket();
                                ReceiverUtil.unregisterBluetoothReceiver(context);

                                logoutLoading.dismiss();
                                AppUtil.Token = "";
                                AppUtil.Toast(context, "", ResUtil.getString(new String[]{"txt_logout", "txt_failure"}));
                                UpMainActivity.this.finish();
                            }
                        });
                    }
                });
                tipDialog.show();
            }
            // True is returned for every key code, not only back, so no key reaches the default
            // handling unless an exception is thrown.
            return true;
        }catch (Exception ex){
            AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.OnKeyDownFailure),ex);
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Every path that ends this activity, including both logout callbacks, deletes the cache
     * directory after the base finish call.
     */
    @Override
    public void finish() {
        super.finish();
        deleteCache(new File(FileUtil.cachePath));
    }

    /**
     * Deletes depth-first, children before their directory, because a directory must be empty
     * before File.delete can remove it.
     */
    private void deleteCache(File file){
        try{
            if(file.exists()){
                if(file.isFile()) {
                    file.delete();
                }else if(file.isDirectory()){
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteCache(files[i]);
                    }
                    // Runs after the loop so the directory is empty by the time it is deleted.
                    file.delete();
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getClass().getSimpleName()+getString(R.string.DeleteCacheFailure),ex);
        }
    }
}
