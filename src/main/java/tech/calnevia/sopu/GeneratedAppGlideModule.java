/*
 * Registers the app's Glide module. Returning false makes Glide skip modules declared in the
 * manifest.
 */
package tech.calnevia.sopu;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide用于加载图片的模块，加入该注解后，
 * 编译时会自动生成Glide所需的模块代码
 */
@GlideModule
public class GeneratedAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
