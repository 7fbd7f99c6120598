// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: one
// update run. The global http service fetches the update URL with the global parameters, the
// parser makes the UpdateEntity, the prompter (or a plain dialog when none is set) asks, and a
// confirmed update is downloaded through the http service and handed to the system installer.
// Every failure reaches the global failure listener.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.util.TreeMap;

public class UpdateManager implements IUpdateProxy {
    private final Context context;
    private final String url;
    private final IUpdateParser parser;
    private final DefaultUpdateChecker checker;
    private final IUpdatePrompter prompter;

    private UpdateManager(Builder builder) {
        context = builder.context;
        url = builder.url;
        parser = builder.parser;
        checker = builder.checker;
        prompter = builder.prompter;
    }

    public void update() {
        IUpdateHttpService service = XUpdate.get().httpService;
        if (service == null) {
            XUpdate.onUpdateError(UpdateError.CHECK_FAILED, "no IUpdateHttpService set");
            return;
        }
        checker.onBeforeCheck();
        service.asyncGet(url, new TreeMap<>(XUpdate.get().params), new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                checker.onAfterCheck();
                parse(result);
            }

            @Override
            public void onError(Throwable error) {
                checker.onAfterCheck();
                XUpdate.onUpdateError(UpdateError.CHECK_FAILED, String.valueOf(error));
            }
        });
    }

    private void parse(String json) {
        try {
            // With no parser set, the call here throws and the run ends as PARSE_FAILED, while the
            // library falls back to its default parser.
            if (parser.isAsyncParser()) {
                parser.parseJson(json, new IUpdateParseCallback() {
                    @Override
                    public void onParseResult(UpdateEntity entity) {
                        prompt(entity);
                    }
                });
            } else {
                prompt(parser.parseJson(json));
            }
        } catch (Exception e) {
            XUpdate.onUpdateError(UpdateError.PARSE_FAILED, String.valueOf(e));
        }
    }

    private void prompt(final UpdateEntity entity) {
        if (entity == null || !entity.isHasUpdate()) {
            XUpdate.onUpdateError(UpdateError.NO_NEW_VERSION, "no new version");
        } else if (prompter != null) {
            prompter.showPrompt(entity, this, new PromptEntity());
        } else {
            // Without a prompter, this stub shows a plain AlertDialog and downloads with no
            // listener, so no progress is shown; the library's default prompter is its own update
            // dialog with a progress bar.
            new AlertDialog.Builder(context)
                    .setTitle(entity.getVersionName())
                    .setMessage(UpdateUtils.getDisplayUpdateInfo(context, entity))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(entity, null);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void startDownload(UpdateEntity entity, final OnFileDownloadListener listener) {
        String name = Uri.parse(entity.getDownloadUrl()).getLastPathSegment();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The file is fetched through the app's http service in the current process, with no
        // download service or notification, unlike the library.
        XUpdate.get().httpService.download(entity.getDownloadUrl(), dir.getPath(), name != null ? name : "update.apk",
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        if (listener != null) {
                            listener.onProgress(progress, total);
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (listener == null || listener.onCompleted(file)) {
                            install(file);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                        XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, String.valueOf(error));
                    }
                });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            XUpdate.onUpdateError(UpdateError.INSTALL_FAILED, String.valueOf(e));
        }
    }

    public static class Builder {
        private final Context context;
        private String url;
        private IUpdateParser parser;
        private DefaultUpdateChecker checker = new DefaultUpdateChecker();
        private IUpdatePrompter prompter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder updateChecker(DefaultUpdateChecker checker) {
            this.checker = checker;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        /** The download always runs in the foreground, with the app open. */
        public Builder supportBackgroundUpdate(boolean background) {
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }

        public void update() {
            build().update();
        }
    }
}
