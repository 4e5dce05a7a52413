/*
 * Collects the first half of a merchant certification application. On creation it asks the server
 * for a province, city and area tree through Api.findarea, showing a progress dialog while the
 * request runs and closing the activity if the load fails. Each of the two address labels is
 * filled through a chain of three list dialogs, province then city then area, with addressType
 * choosing which label gets the result. Three license images are picked through ImageGetterUtil,
 * whose results come back through onActivityResult to onImageGotten and are routed by request
 * code. onNextStepClick checks every input in a fixed order and hands all values, including the
 * image paths, to the step-two activity as intent extras.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.AddressResult;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ImageGetterUtil;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 认证申请界面1
 */
@EActivity(R.layout.activity_auth_reply_for_commercial_tenant_step1)
public class AuthReplyForCommercialTenantStep1Activity extends BaseActivity implements ImageGetterUtil.OnImageGottenListener {

    /**
     * Province list parsed from the server response; each map holds a "provincename" and a
     * "citylist" value that is itself JSON text, parsed only when that province is tapped. Null
     * until loadAddress succeeds.
     */
    private List<HashMap<String,String>> addressList;

    @ViewById
    EditText mETCompanyName,
            mETHdmcc,
            mETCompanyAddressDetail,
            mETCompanyManageName,
            mETCompanyManageAddressDetail;
    @ViewById
    TextView mTVCompanyAddress,
            mTVCompanyManageAddress;
    @ViewById
    ImageView mIVLicense1,
            mIVLicense2,
            mIVLicense3;

    private ImageGetterUtil mImageGetterUtil;

    /**
     * File paths of the three chosen license images; empty until picked, each one checked in
     * onNextStepClick and sent on as an extra.
     */
    private String pic1,pic2,pic3;

    /**
     * Request codes for the three image pickers; onLicenseClick picks one and onImageGotten maps
     * it back to the matching path field and image view, so the three values must stay distinct.
     */
    private final int REQUEST_CODE_FOR_LICENSE1 = 214,REQUEST_CODE_FOR_LICENSE2 = 215,REQUEST_CODE_FOR_LICENSE3 = 216;

    /**
     * 0 sends the chosen address to the registered-address label, 1 to the business-address label;
     * set by the click handlers before the dialog chain starts and read when the area is tapped.
     */
    private int addressType=0;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Needs to exist before any picker is opened, since onActivityResult hands every result to
        // it.
        mImageGetterUtil=new ImageGetterUtil(this);
        loadAddress();
    }

    /**
     * 获取地址选项
     */
    private void loadAddress() {
        Api api=new Api();
        api.findarea(new HttpListener<String>() {

            // One dialog per request: it is created in onStart and dismissed and cleared in onEnd.
            private ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog=new ProgressDialog(getCurrentContext());
                mProgressDialog.setBindRequest(request);
                mProgressDialog.show();
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // The response is read as an AddressResult, whose province list arrives as a JSON
                // string and is parsed a second time below.
                AddressResult result= BasicResult.parseResult(s,AddressResult.class);
                if (result.isSuccessful()){
                    // Only the top level is parsed here; city and area lists stay as JSON text
                    // inside each map until the user reaches that level.
                    addressList= JSONObject.parseObject(result.getProvincelist(), new TypeReference<List<HashMap<String, String>>>() {});
                }else {
                    // Without the address tree the address dialogs have nothing to show, so the
                    // screen is closed and the server's reason is shown.
                    finish();
                    ToastUtils.show(getApplicationContext(),result.getResultReason());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                // A network failure also closes the screen, for the same reason as a failed
                // result.
                finish();
                ToastUtils.show(getApplicationContext(),"请求失败!请检查网络是否正常~");
            }

            @Override
            public void onEnd(Response<String> response) {
                super.onEnd(response);
                // Closes the dialog opened in onStart and drops the reference.
                mProgressDialog.dismiss();
                mProgressDialog=null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All picker results go to ImageGetterUtil, which calls onImageGotten with the request
        // code given when the picker was opened.
        mImageGetterUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageGotten(int requestCode, List<String> paths) {
        // Single-image selection, so only the first path is used.
        // A picked file is a plain path; the image loader needs file:// for it.
        String path = paths.get(0);
        // Request codes other than the three license codes are ignored.
        if (requestCode==REQUEST_CODE_FOR_LICENSE1){//营业执照
            pic1=path;
            ImageLoader.getInstance().displayImage("file://" + path,mIVLicense1);
        }else if (requestCode==REQUEST_CODE_FOR_LICENSE2){//税务登记证
            pic2=path;
            ImageLoader.getInstance().displayImage("file://" + path,mIVLicense2);
        }else if (requestCode==REQUEST_CODE_FOR_LICENSE3) {//组织机构代码证
            pic3 = path;
            ImageLoader.getInstance().displayImage("file://" + path, mIVLicense3);
        }
    }


    /**
     * 营业执照点击
     * @param v
     */
    public void onLicenseClick(View v){
        int requestCode;
        int id = v.getId();
        // Any view other than the first two license images falls through to the third license
        // code, so this handler should only be bound to those three views.
        if (id==R.id.mIVLicense1){// 营业执照副本
            requestCode=REQUEST_CODE_FOR_LICENSE1;
        }else if (id==R.id.mIVLicense2){//税务登记证
            requestCode=REQUEST_CODE_FOR_LICENSE2;
        }else {//组织机构代码证
            requestCode=REQUEST_CODE_FOR_LICENSE3;
        }
        // The chosen image comes back later through onActivityResult and onImageGotten, not from
        // this call.
        mImageGetterUtil.selectSingleImage(this,requestCode);
    }

    /**
     * 选择公司注册地址
     * @param v
     */
    public void onCompanyAddressClick(View v){
        // Must be set before the dialog chain starts, since the last dialog reads it to decide
        // which label to fill.
        addressType=0;
        selectCityStep1();
    }

    /**
     * 选择公司经营地址
     * @param v
     */
    public void onCompanyManageAddress(View v){
        addressType=1;
        selectCityStep1();
    }


    /**
     * 选择城市...
     */
    private void selectCityStep1(){
        //一级选择界面
        SimpleAdapter adapter = new SimpleAdapter(this, addressList, android.R.layout.simple_list_item_1, new String[] { "provincename" }, new int[] {android.R.id.text1 });
        AlertDialog.Builder buider=new AlertDialog.Builder(this);
        // Each row shows a map's "provincename"; the tap index below refers to the same
        // addressList the adapter was built from.
        buider.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> address = addressList.get(which);
                String provincename = address.get("provincename");
                String subAddress = address.get("citylist");
                // This local list shadows the field and holds the cities parsed from the tapped
                // province's "citylist" JSON.
                List<HashMap<String, String>> addressList = JSONObject.parseObject(subAddress, new TypeReference<List<HashMap<String, String>>>() {});
                // The province name is carried forward so the final dialog can build the full
                // address text.
                selectCityStep2(provincename, addressList);
            }
        });
        buider.show();
    }

    private void selectCityStep2(final String province, final List<HashMap<String, String>> subAddressList){
        //二级选择界面
        SimpleAdapter adapter = new SimpleAdapter(this, subAddressList, android.R.layout.simple_list_item_1, new String[] { "cityname" }, new int[] {android.R.id.text1 });
        AlertDialog.Builder buider=new AlertDialog.Builder(this);
        buider.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index into the same city list the adapter shows; its "arealist" JSON is parsed
                // to feed the third dialog.
                HashMap<String, String> address = subAddressList.get(which);
                String cityname = address.get("cityname");
                String subAddress = address.get("arealist");
                List<HashMap<String, String>> addressList = JSONObject.parseObject(subAddress, new TypeReference<List<HashMap<String, String>>>() {});
                selectCityStep3(province, cityname, addressList);
            }
        });
        buider.show();
    }

    private void selectCityStep3(final String province, final String city, final List<HashMap<String, String>>sub2AddressList){
        //三级选择界面
        SimpleAdapter adapter = new SimpleAdapter(this, sub2AddressList, android.R.layout.simple_list_item_1, new String[] { "areaname" }, new int[] {android.R.id.text1 });
        AlertDialog.Builder buider=new AlertDialog.Builder(this);
        buider.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> address = sub2AddressList.get(which);
                String areaname = address.get("areaname");
                String addressString;
                // When the city entry is "县" or "市辖区" its name is left out: province P, city
                // "市辖区", area A gives "PA", while city C gives "PCA".
                if("县".equals(city)||"市辖区".equals(city))
                    addressString=province+areaname;
                else
                    addressString=province+city+areaname;
                // Only the label chosen by the click that started this dialog chain is updated.
                if (addressType==0){
                    mTVCompanyAddress.setText(addressString);
                }else {
                    mTVCompanyManageAddress.setText(addressString);
                }
            }
        });
        buider.show();
    }


    /**
     * 下一步点击
     * @param v
     */
    public void onNextStepClick(View v){
        // Checks run top to bottom and stop at the first empty value, so only one toast is shown
        // per tap.
        String firmname = mETCompanyName.getText().toString();
        if (TextUtils.isEmpty(firmname)){
            ToastUtils.show(getApplicationContext(),"请输入公司名称!");
            return;
        }
        String hdmcc = mETHdmcc.getText().toString();
        if (TextUtils.isEmpty(hdmcc)){
            ToastUtils.show(getApplicationContext(),"请输入公司所属行业!");
            return;
        }
        //公司注册地址
        String regaddress = mTVCompanyAddress.getText().toString();
        // The address labels are set only when an area is tapped, so an empty label means the
        // dialog chain was not finished.
        if (TextUtils.isEmpty(regaddress)){
            ToastUtils.show(getApplicationContext(),"请选择公司注册地址!");
            return;
        }
        //公司注册详细地址
        String regdetailaddress = mETCompanyAddressDetail.getText().toString();
        if (TextUtils.isEmpty(regdetailaddress)){
            ToastUtils.show(getApplicationContext(),"请输入公司注册详细地址!");
            return;
        }
        //公司经营名称
        String businessname = mETCompanyManageName.getText().toString();
        if (TextUtils.isEmpty(businessname)){
            ToastUtils.show(getApplicationContext(),"请输入公司经营名称!");
            return;
        }
        //公司经营地址
        String businessaddress = mTVCompanyManageAddress.getText().toString();
        if (TextUtils.isEmpty(businessaddress)){
            ToastUtils.show(getApplicationContext(),"请选择公司经营地址!");
            return;
        }
        //公司经营详细地址
        String busdetailaddress = mETCompanyManageAddressDetail.getText().toString();
        if (TextUtils.isEmpty(busdetailaddress)){
            ToastUtils.show(getApplicationContext(),"请输入公司经营详细地址!");
            return;
        }
        // The three image paths are checked after all text inputs, in license order.
        if (TextUtils.isEmpty(pic1)){
            ToastUtils.show(this,"请选择营业执照副本!");
            return;
        }
        if (TextUtils.isEmpty(pic2)){
            ToastUtils.show(this,"请选择税务登记证副本!");
            return;
        }
        if (TextUtils.isEmpty(pic3)){
            ToastUtils.show(this,"请选择组织机构代码证副本!");
            return;
        }

        // The extra keys below must match the @Extra field names in the step-two activity, which
        // reads them by name.
        Intent intent = new Intent(this, AuthReplyForCommercialTenantStep2Activity_.class);
        intent.putExtra("firmname",firmname);
        intent.putExtra("regaddress",regaddress);
        intent.putExtra("regdetailaddress",regdetailaddress);
        intent.putExtra("businessname",businessname);
        intent.putExtra("businessaddress",businessaddress);
        intent.putExtra("busdetailaddress",busdetailaddress);
        intent.putExtra("hdmcc",hdmcc);
        intent.putExtra("pic1",pic1);
        intent.putExtra("pic2",pic2);
        intent.putExtra("pic3",pic3);
        // This activity stays on the back stack, so the user can come back and edit before
        // submitting.
        startActivity(intent);
    }

}
