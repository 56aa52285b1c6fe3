package com.galvolia.photos.utils.uri;

import androidx.core.content.FileProvider;

/**
 * 存储内容提供者
 */
public class PictureFileProvider extends FileProvider {
    // FileProvider提供FileUri（File://***）转换为ContentProviderUri(content://***)的能力
}
