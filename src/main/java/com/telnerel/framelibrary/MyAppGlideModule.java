package com.telnerel.framelibrary;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

//既是注解的方式，也是开发人员配置公用的属性，给开发人员用，表示下面配置会自动生成一个GlideApp方法
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
