/*
 * Shows a long toast saying whether an SMS was sent, based on the broadcast's result code:
 * RESULT_OK means success, and any other code means failure.
 */
package com.alrobex.platform.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

//SMS状态监听器
public class SMS_send_broad extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //判断短信发送是否成功
        if(getResultCode()==Activity.RESULT_OK){
            Toast.makeText(context, "短信发送成功！", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(context, "短信发送失败！", Toast.LENGTH_LONG).show();
        }
    }
}
