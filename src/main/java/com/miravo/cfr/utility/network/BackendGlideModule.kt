package com.miravo.cfr.utility.network

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import java.io.InputStream

/**
 * Images named by a web address (the asset bucket's literals among them) are fetched through
 * NetworkConstants.rebase, so the one backend setting points them at the same server as every other call.
 * Registered in the manifest.
 */
class BackendGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(String::class.java, InputStream::class.java, object : ModelLoaderFactory<String, InputStream> {
            override fun build(factory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
                val urls = factory.build(GlideUrl::class.java, InputStream::class.java)
                return object : ModelLoader<String, InputStream> {
                    override fun handles(model: String) = model.startsWith("http://") || model.startsWith("https://")

                    override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
                        urls.buildLoadData(GlideUrl(NetworkConstants.rebase(model)), width, height, options)
                }
            }

            override fun teardown() {}
        })
    }
}
