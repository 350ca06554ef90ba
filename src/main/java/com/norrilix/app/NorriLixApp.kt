/*
 * Builds the app-wide Coil image loader, reusing the lazily created Servidor's client so pictures
 * go through the same HTTP client.
 */
package com.norrilix.app

import android.app.Application

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

class NorriLixApp : Application(), ImageLoaderFactory {
  val servidor: Servidor by lazy { Servidor(this) }

  override fun newImageLoader(): ImageLoader {
    return ImageLoader.Builder(this)
      .okHttpClient(servidor.cliente)
      .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
      .diskCache {
        // Pictures persist in a "figuras" subfolder of cacheDir, capped at 300 MiB (300 × 1024 ×
        // 1024 bytes).
        DiskCache.Builder()
          .directory(cacheDir.resolve("figuras"))
          .maxSizeBytes(300L * 1024 * 1024)
          .build()
      }
      // Guarda as figuras no cache sem obedecer aos headers de cache do servidor.
      .respectCacheHeaders(false)
      .crossfade(false)
      .build()
  }
}
