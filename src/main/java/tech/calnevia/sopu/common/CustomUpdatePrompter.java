/*
 * Shows update prompts for XUpdate. showPrompt passes the entity and proxy to showUpdatePrompt,
 * which reads the installed version code and compares it with the entity's version code. The
 * result picks one of two AlertDialogs: a dismissible notice that no newer version exists, or an
 * upgrade dialog whose confirm button starts the download through the proxy. The stored context
 * builds both dialogs and is also used to read the installed version and the size text.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;

public class CustomUpdatePrompter implements IUpdatePrompter {
    /**
     * Must be a context that can host an AlertDialog, since every prompt is built from it.
     */
    private Context mContext;

    public CustomUpdatePrompter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity) {
        showUpdatePrompt(updateEntity, updateProxy);
    }

    private void showUpdatePrompt(final UpdateEntity updateEntity, final IUpdateProxy updateProxy) {
        // Display text from XUpdate describing the update; it becomes the upgrade dialog's
        // message.
        String targetSize = UpdateUtils.getDisplayUpdateInfo(mContext, updateEntity);
        int nowVersionCode = updateEntity.getVersionCode();
        // Installed app's version code, read through PackageTools with the same context.
        int sysVersionCode = PackageTools.getVersionCode(mContext);
        // The entity's version code is compared with the installed one. When it is not above the
        // installed code, the "no new version" dialog is shown.
        if (nowVersionCode <= sysVersionCode) {

            new AlertDialog.Builder(mContext)
                    .setTitle(String.format("暂无新版", updateEntity.getVersionName()))
                    .setMessage("未发现新版本,当前为最新版本！")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("返回", null)
                    .setCancelable(true)
                    .create()
                    .show();
        } else {
            // Reached only when the entity's code is higher: entity 13 against installed 12 lands
            // here, while 12 against 12 shows the other dialog. This dialog is not cancelable, so
            // the user has to press one of its buttons.
            new AlertDialog.Builder(mContext)
                    .setTitle(String.format("是否升级到%s版本？", updateEntity.getVersionName()))
                    .setMessage(targetSize)
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download goes through the update proxy passed to showPrompt, so
                            // that proxy must still be usable when the user presses the button.
                            updateProxy.startDownload(updateEntity, new OnFileDownloadListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(float v, long l) {

                                }

                                @Override
                                public boolean onCompleted(File file) {
                                    return true;
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
                        }
                    })
                    .setNegativeButton("暂不升级", null)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
