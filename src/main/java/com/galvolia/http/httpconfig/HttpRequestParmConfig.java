/*
 * Mutable static settings for the face-recognition service: the basic-auth user name and password
 * used to request a token, the token endpoint, and the face register and identify endpoint.
 */
package com.galvolia.http.httpconfig;

/**
 * 网络请求配置参数
 */
public class HttpRequestParmConfig {
    /**
     * 获取人脸请求token的参数
     */
    public static String FaceBasicAuthUserName = "YOUR_FACE_AUTH_USERNAME";
    public static String FaceBasicAuthPassword = "YOUR_FACE_AUTH_PASSWORD";

    /**
     * 请求token的url
     */
    public static String FaceTokenUrl = "https://auth.example/apiauth/oauth2/token";

    /**
     * 人脸注册(/register)和识别(/identify)接口的地址
     */
    public static String FaceApiUrl = "https://backend.example/api/face-recognize/faceRecognize";
}
