/*
 * Turns each DeviceInfo in the caller's list into a list row of text labels. It keeps the list by
 * reference, so the activity changes the list directly and calls notifyDataSetChanged to refresh
 * the rows.
 */
package com.lb.webcore.ui.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ef.webcore.R;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.TransType;

import java.util.ArrayList;

public class PrintDocumentAdapter extends BaseAdapter {

    Context context;
    ArrayList<DeviceInfo> devices;

    public PrintDocumentAdapter(Context context, ArrayList<DeviceInfo> devices){
        this.context = context;
        this.devices=devices;
    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return devices.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHold vh =null;
        // Inflates a row only when no recycled view is offered, and caches the row's labels in the
        // view tag so reused rows skip the findViewById calls.
        if (convertView == null) {
            vh = new ViewHold();
            view = LayoutInflater.from(context).inflate(R.layout.list_item, null);

            vh.tv_list =  view.findViewById(R.id.tv_list);
            vh.tv_address = view.findViewById(R.id.tv_address);
            vh.tv_did = view.findViewById(R.id.tv_did);
            vh.tv_pstatus =  view.findViewById(R.id.tv_pstatus);
            vh.tv_mdl =  view.findViewById(R.id.tv_mdl);
            vh.tv_transType = view.findViewById(R.id.tv_transType);

            view.setTag(vh);

        } else {
            view = convertView;
            vh = (ViewHold) view.getTag();

        }
        DeviceInfo deviceInfo = getItem(position);
        // The did label depends on the transport type, and only Wi-Fi rows set the model label.
        if(deviceInfo.getTransType() == TransType.TRANS_WIFI){
            vh.tv_did.setText("打印机编号：" + deviceInfo.getDid());
            vh.tv_mdl.setText("打印机型号：" + deviceInfo.getMdl());
        }else if(deviceInfo.getTransType() == TransType.TRANS_BLE){
            vh.tv_did.setText("打印机蓝牙名：" + deviceInfo.getDid());
        }else{
            vh.tv_did.setText("打印机：" + deviceInfo.getDid());
        }

        vh.tv_address.setText("地址：" + deviceInfo.getAddress());

        // Status 0 reads as idle, 1 as busy, and any other value as abnormal.
        if(deviceInfo.getPstatus() == 0){
            vh.tv_pstatus.setText("打印机状态：空闲");
        }else if(deviceInfo.getPstatus() == 1){
            vh.tv_pstatus.setText("打印机状态：忙碌");
        }else{
            vh.tv_pstatus.setText("打印机状态：异常");
        }

        // Rows are numbered from 1, while positions start at 0.
        vh.tv_list.setText("设备"+ (position+1));
        vh.tv_transType.setText("打印类型"+ deviceInfo.getTransType());

        return view;
    }

    /**
     * Holds one row's labels so they are looked up once per inflated view.
     */
    class ViewHold{
        TextView tv_list;
        TextView tv_did;
        TextView tv_address;
        TextView tv_pstatus;
        TextView tv_mdl;
        TextView tv_transType;
    }

}
