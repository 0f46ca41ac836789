package com.cynorel.faceflare.data.api;

import com.cynorel.faceflare.data.model.FaceFusionRequest;
import com.cynorel.faceflare.data.model.FaceFusionResponse;
import com.cynorel.faceflare.data.model.ImageAuditRequest;
import com.cynorel.faceflare.data.model.ImageAuditResponse;
import com.cynorel.faceflare.data.model.StatusRequest;
import com.cynorel.faceflare.data.model.TokenRequest;
import com.cynorel.faceflare.data.model.TokenResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * API 服务接口
 * 
 * 定义与后端服务器的通信接口。
 */
public interface ApiService {
    
    /**
     * 请求访问令牌
     */
    @POST("api/auth/token")
    @Nullable
    Object requestToken(@Body @NotNull TokenRequest request,
            @NotNull Continuation<? super TokenResponse> continuation);
    
    /**
     * 图片审核
     */
    @POST("api/image-audit/audit")
    @Nullable
    Object auditImage(@Header("Authorization") @NotNull String authorization, @Body @NotNull ImageAuditRequest request,
            @NotNull Continuation<? super ImageAuditResponse> continuation);
    
    /**
     * 提交换脸任务
     */
    @POST("api/face-fusion")
    @Nullable
    Object submitFaceFusion(@Header("Authorization") @NotNull String authorization, @Body @NotNull FaceFusionRequest request,
            @NotNull Continuation<? super FaceFusionResponse> continuation);
    
    /**
     * 查询任务状态
     */
    @POST("api/face-fusion/status")
    @Nullable
    Object getFaceFusionStatus(@Header("Authorization") @NotNull String authorization, @Body @NotNull StatusRequest request,
            @NotNull Continuation<? super FaceFusionResponse> continuation);
}
