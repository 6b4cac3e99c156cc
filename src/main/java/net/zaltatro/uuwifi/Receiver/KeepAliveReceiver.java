package net.zaltatro.uuwifi.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zaltatro.uuwifi.service.LinphoneService;

/**
 * 保活闹钟的接收者：重新启动 LinphoneService
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LinphoneService.class));
    }
}
