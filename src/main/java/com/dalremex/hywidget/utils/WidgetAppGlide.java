package com.dalremex.hywidget.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * <p>Description: 生成Glide的配置类</p>
 */

@GlideModule
public class WidgetAppGlide extends AppGlideModule {}
