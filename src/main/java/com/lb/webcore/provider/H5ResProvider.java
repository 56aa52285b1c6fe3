package com.lb.webcore.provider;

import java.io.InputStream;

/**
 * h5资源拦截(js,css,png等) . 通过{@link #contains(String)}  和 {@link #getResource(String)}提供的本地资源可以替代h5的远程资源
 */
public interface H5ResProvider {
    /*
     *是否包含该资源    true包含，false不包含
     */
    boolean contains(String resUrl);

    /**
     * 如果上面方法返回true,则h5就可以降级不去请求远程资源，采用此方法提供本地文件流
     */

    InputStream getResource(String resUrl);
}
