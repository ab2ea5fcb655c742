/*
 * Form for adding one of the user's bank cards, or for editing or deleting an existing one. The
 * intent's flag extra picks the mode. FLAG_EDIT loads a Bank parcel from the extras, fills the
 * form and shows the delete button, while any other value starts an empty form. The card number
 * field regroups digits into blocks of four as the user types, and the bank name is chosen from a
 * string-array list in an action sheet. Saving or deleting posts to the matching endpoint with the
 * session token, and a successful reply opens BankSelectActivity and closes this screen.
 */
package com.ralmerex.home;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.BankNameAdapter;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BankEditActivity extends BaseActivity2 implements View.OnClickListener{

    /**
     * Read from the intent in initData; only FLAG_EDIT changes behaviour, and any other value,
     * including the default 0, means a new card.
     */
    private int flag;
    /**
     * Package-private; passed as the flag extra to open this form in edit mode.
     */
    static final int FLAG_EDIT=-2;
    private final int FLAG_DELETE=-3;
    private final int FLAG_SELECT_BANK=-6;
    private RelativeLayout bankLayout;
    private TextView bankNameView,realNameView;
    private EditText cardNoEdit,depositEdit;
    private CheckBox defaultCheckBox;
    private Button deleteButton;
    /**
     * 1 when the card should be the default, else 0; set from the edited bank in fillForm, kept in
     * step with the checkbox and sent as is_default.
     */
    private int isDefault;
    /**
     * Starts as an empty Bank; in edit mode fillForm replaces it with the parcel from the intent,
     * whose bank_id the edit and delete requests send.
     */
    private Bank bank=new Bank();


    @Override
    protected void initData() {
        flag=getIntent().getIntExtra("flag",0);
        rightButton.setText("保存");
        if(flag==FLAG_EDIT){
            titleView.setText("编辑银行卡");
        }else{
            titleView.setText("新增银行卡");
        }
        rightButton.setVisibility(View.VISIBLE);
        // Saving is triggered from this title-bar button through onClick.
        rightButton.setOnClickListener(this);
    }

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflate(R.layout.aty_bank_edit);
        initViews(contentView);
        return contentView;
    }

    @Override
    protected void initViews(View contentView) {
        bankLayout=contentView.findViewById(R.id.rlBank);
        bankNameView=contentView.findViewById(R.id.tvBankName);
        realNameView=contentView.findViewById(R.id.tvRealName);
        cardNoEdit=contentView.findViewById(R.id.etBankCardno);
        cardNoEdit.setFocusable(true);
        depositEdit=contentView.findViewById(R.id.etBankDeposit);
        defaultCheckBox=contentView.findViewById(R.id.cbDefault);
        deleteButton=contentView.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        // Keeps isDefault equal to the checkbox state; the setChecked(true) call in fillForm also
        // passes through here.
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()){
                    isDefault=1;
                }else{
                    isDefault=0;
                }
            }
        });
        //卡号每四位加一个空格
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            // State shared by the three callbacks: the text length before the change, a copy of
            // the new text in buffer, and the number of spaces the old text held.
            int previousLength=0;
            int currentLength=0;
            boolean isFormatting=false;
            int cursor=0;
            private char[] chars;
            private StringBuffer buffer=new StringBuffer();
            int spaceCount=0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength=s.length();
                if(buffer.length()>0){
                    buffer.delete(0,buffer.length());
                }
                // Counts the spaces in the text before the edit, so afterTextChanged can tell how
                // many separators it added and move the caret by that many.
                spaceCount=0;
                for(int i=0;i<s.length();i++){
                    if(s.charAt(i)==' '){
                        spaceCount++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength=s.length();
                buffer.append(s.toString());
                // isFormatting is toggled rather than set. A real edit flips it to true, and the
                // nested change caused by setText in afterTextChanged leaves it false again, so
                // the rewritten text is not formatted a second time and the watcher does not loop.
                // Changes that keep the length the same, or leave three characters or fewer, never
                // format.
                if(currentLength!=previousLength && currentLength>3){
                    if(isFormatting==false){
                        isFormatting=true;
                    }else{
                        isFormatting=false;
                    }

                }else{
                    isFormatting=false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // e.g. with 1234 shown and 5 typed: spaces are stripped to give 12345, a space
                // goes in at index 4 giving 1234 5, newCount 1 exceeds spaceCount 0, and the caret
                // moves from 5 to 6.
                if(isFormatting){
                    cursor=cardNoEdit.getSelectionEnd();
                    int i=0;
                    while(i<buffer.length()){
                        if(buffer.charAt(i)==' '){
                            buffer.deleteCharAt(i);
                        }else{
                            i++;
                        }
                    }
                    int newCount=0;
                    for(i=0;i<buffer.length();i++){
                        // Indexes refer to the growing buffer, so each inserted space shifts the
                        // digits after it: 4, 9, 14 and 19 put a space after every fourth digit,
                        // as in 1234 5678 9012 3456 789, and at most four spaces are added.
                        if(i==4 || i==9 ||i==14 || i==19){
                            buffer.insert(i,' ');
                            newCount++;
                        }
                    }

                    if(newCount> spaceCount){
                        cursor=cursor+(newCount-spaceCount);
                    }

                    chars=new char[buffer.length()];
                    buffer.getChars(0,buffer.length(),chars,0);
                    String formatted=buffer.toString();
                    // Clamps the caret into the new text, since a deletion can leave it past the
                    // end.
                    if(cursor>formatted.length()){
                        cursor=formatted.length();
                    }else if(cursor<0){
                        cursor=0;
                    }
                    cardNoEdit.setText(formatted);
                    Selection.setSelection(cardNoEdit.getText(),cursor);
                    isFormatting=false;

                    cardNoEdit.setSelection(cardNoEdit.length());
                }
            }
        });
    }

    @Override
    protected void loadData() {
        showContentView();
        fillForm();
    }

    private void fillForm(){
        // Delete sends the bank_id of an existing card, which only edit mode has, so the button is
        // hidden when adding.
        if(flag!=FLAG_EDIT) {
            deleteButton.setVisibility(View.GONE);
        }
        realNameView.setText(UserSession.getRealName());
        if(flag==FLAG_EDIT){
            // Edit mode expects a Bank parcel under the key bank; the form is filled from it, and
            // the save and delete requests later read its bank_id.
            bank=getIntent().getExtras().getParcelable("bank");
            isDefault=bank.getIs_default();
            if(isDefault==1){
                defaultCheckBox.setChecked(true);
            }
            cardNoEdit.setText(bank.getBank_cardno());
            bankNameView.setText(bank.getBank_name());
            if(!TextUtils.isEmpty(bank.getBank_deposit())){
                depositEdit.setText(bank.getBank_deposit());
            }
        }
        // After 600 ms the keyboard is raised for the card number field; the timer cancels itself
        // after this single run so its thread ends.
        Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)cardNoEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(cardNoEdit,0);
                timer.cancel();
            }
        },600);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlBank:
                showBankPicker();
                break;
            case R.id.btnDelete:
                // Deletion asks for confirmation first; only the positive button sends the
                // request.
                new ConfirmDialog(context).builder().setMessage("确定删除该银行卡？").setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDelete();
                    }
                }).show();
                break;
            case R.id.btnSave:
                if(flag==FLAG_EDIT){
                    submitEdit();
                }else{
                    submitAdd();
                }
                break;
        }
    }

    private void submitAdd() {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        if(TextUtils.isEmpty(realNameView.getText())){
            AppUtils.showToast("持卡人不能为空");
            return;
        }

        if(TextUtils.isEmpty(cardNoEdit.getText().toString())){
            AppUtils.showToast("银行卡号不能为空");
            return;
        }
        // Length is checked on the digits alone, so 15 digits typed as 1234 5678 9012 345 are
        // rejected while 16 pass.
        String cardNo=cardNoEdit.getText().toString().replace(" ","");
        if(cardNo.length()<16){
            AppUtils.showToast("请输入正确的银行卡号");
            return;
        }
        //提交保存修改
        LoadingDialog.show(context);
        // Fields travel as form parameters from getParams; the reply is parsed as a ResultMessage,
        // and only the type Success counts as saved.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.shop.example/api/UsersBank/Add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               LoadingDialog.dismiss();
                if(TextUtils.isEmpty(response)){
                    AppUtils.showToastRes(R.string.data_fail);
                }else{
                    ResultMessage data = JsonUtils.fromJson(response,ResultMessage.class);
                    if("Success".equals(data.getType())){
                        AppUtils.showToast("银行卡添加成功");
                        // On success the card list screen is opened and this form is finished, so
                        // going back does not return to it.
                        Intent intent=new Intent(BankEditActivity.this,BankSelectActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        AppUtils.showToast("银行卡添加失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // A 401 opens the login screen, but the generic failure toast below is shown for
                // every error, 401 included.
                if (error != null && error.networkResponse != null){
                    if(error.networkResponse.statusCode == 401){
                        LoginHelper.toLogin(context);
                    }
                }

                AppUtils.showToastRes(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("Authorization", "Bearer "+UserSession.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map =new HashMap<>();
                // Values are read from the views when Volley builds the body; the card number is
                // sent without spaces and is_default as 0 or 1.
                map.put("user_id",""+UserSession.getUserId());
                map.put("realname",realNameView.getText().toString());
                map.put("bank_name",""+bankNameView.getText().toString());
                map.put("bank_cardno",""+cardNoEdit.getText().toString().replaceAll(" ",""));
                map.put("bank_deposit",""+depositEdit.getText().toString());
                map.put("is_default",""+isDefault);
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void submitEdit() {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        if(TextUtils.isEmpty(realNameView.getText())){
            AppUtils.showToast("持卡人不能为空");
            return;
        }
        // There is no separate empty check here; an empty number fails the 16-digit minimum
        // instead.
        String cardNo=cardNoEdit.getText().toString().replace(" ","");
        if(cardNo.length()<16){
            AppUtils.showToast("请输入正确的银行卡号");
            return;
        }
        //提交保存修改
        LoadingDialog.show(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.shop.example/api/UsersBank/Edit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               LoadingDialog.dismiss();
                if(TextUtils.isEmpty(response)){
                    AppUtils.showToast("数据异常");
                }else{
                    ResultMessage data = JsonUtils.fromJson(response,ResultMessage.class);
                    if("Success".equals(data.getType())){
                        AppUtils.showToast("银行卡保存成功");
                        Intent intent=new Intent(BankEditActivity.this,BankSelectActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        AppUtils.showToast("银行卡保存失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null){
                    if(error.networkResponse.statusCode == 401){
                        LoginHelper.toLogin(context);
                    }
                }

                AppUtils.showToastRes(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("Authorization", "Bearer "+UserSession.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map =new HashMap<>();
                // Same fields as submitAdd, plus the bank_id of the card loaded in fillForm.
                map.put("bank_id",""+bank.getBank_id());
                map.put("user_id",""+UserSession.getUserId());
                map.put("realname",realNameView.getText().toString());
                map.put("bank_name",""+bankNameView.getText().toString());
                map.put("bank_cardno",""+cardNoEdit.getText().toString().replaceAll(" ",""));
                map.put("bank_deposit",""+depositEdit.getText().toString());
                map.put("is_default",""+isDefault);
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void submitDelete() {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // The card id travels in the query string; the POST supplies no form parameters.
        String query="?bank_id="+bank.getBank_id();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.shop.example/api/UsersBank/Delete"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if(TextUtils.isEmpty(response)){
                    AppUtils.showToastRes(R.string.data_fail);
                }else{
                    ResultMessage data = JsonUtils.fromJson(response,ResultMessage.class);
                    if("Success".equals(data.getType())){
                        AppUtils.showToast("已删除该银行卡");
                        // If the deleted card is the one stored in the session, that stored choice
                        // is cleared; a different saved card is kept.
                        if(UserSession.getSavedBank()!=null){
                            if(bank.getBank_id()==UserSession.getSavedBank().getBank_id()){
                                UserSession.clearSavedBank();
                            }
                        }
                        Intent intent=new Intent(BankEditActivity.this,BankSelectActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // When the delete is refused, the server's own message text is shown.
                        AppUtils.showToast(data.getContent());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null){
                    if(error.networkResponse.statusCode == 401){
                        LoginHelper.toLogin(context);
                    }
                }

                AppUtils.showToastRes(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("Authorization", "Bearer "+UserSession.getToken());
                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


    @Override
    protected View createEmptyView() {
        return AppUtils.inflate(R.layout.loadpage_empty);
    }

    public void showBankPicker(){
        View view =AppUtils.inflate(R.layout.price_packages);
        final NoScrollListView listView=view.findViewById(R.id.listView);
        final BankNameAdapter adapter=new BankNameAdapter(BankEditActivity.this);
        listView.setAdapter(adapter);
        // The same array backs the adapter and the click handler, so a list position maps straight
        // to a bank name.
        final String[] bankNames=AppUtils.getStringArray(R.array.bank_names);
        adapter.setData(bankNames);
        final ActionSheetDialog dialog=new ActionSheetDialog(BankEditActivity.this).builder().setTitle("请选择银行").setCancelable(true).setCanceledOnTouchOutside(true).setContent(view,bankNames.length);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the displayed name is stored; submitAdd and submitEdit read bank_name back
                // from this view.
                bankNameView.setText(bankNames[position]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
