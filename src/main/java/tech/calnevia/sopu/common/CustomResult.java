/*
 * Serializable holder for one update record, filled by CustomUpdateParser and then copied into an
 * UpdateEntity.
 */
package tech.calnevia.sopu.common;

import java.io.Serializable;

public class CustomResult implements Serializable {

    public boolean hasUpdate;
    public boolean isIgnorable;
    public int versionCode;
    public String versionName;
    public String updateLog;
    public String apkUrl;
    public long apkSize;

}
