package app.network;

import com.cynorel.faceflare.data.model.AccountStatusData;
import com.cynorel.faceflare.data.model.AnonymousSignInRequest;
import com.cynorel.faceflare.data.model.ApiResponse;
import com.cynorel.faceflare.data.model.AppUpdateData;
import com.cynorel.faceflare.data.model.BillingReconcileData;
import com.cynorel.faceflare.data.model.BillingSyncRequest;
import com.cynorel.faceflare.data.model.BindAccountData;
import com.cynorel.faceflare.data.model.BindAccountRequest;
import com.cynorel.faceflare.data.model.BindingStatusData;
import com.cynorel.faceflare.data.model.CreationRecordRequest;
import com.cynorel.faceflare.data.model.CreditConsumeRequest;
import com.cynorel.faceflare.data.model.CreditHistoryData;
import com.cynorel.faceflare.data.model.CreditProduct;
import com.cynorel.faceflare.data.model.Credits;
import com.cynorel.faceflare.data.model.GooglePlayVerifyData;
import com.cynorel.faceflare.data.model.GooglePlayVerifyRequest;
import com.cynorel.faceflare.data.model.ImageAuditRequest;
import com.cynorel.faceflare.data.model.ImageAuditResponse;
import com.cynorel.faceflare.data.model.PaymentCheckoutData;
import com.cynorel.faceflare.data.model.PaymentCheckoutRequest;
import com.cynorel.faceflare.data.model.PaymentSyncData;
import com.cynorel.faceflare.data.model.SubscriptionCheckoutData;
import com.cynorel.faceflare.data.model.SubscriptionCheckoutRequest;
import com.cynorel.faceflare.data.model.SubscriptionProduct;
import com.cynorel.faceflare.data.model.SubscriptionStatusData;
import com.cynorel.faceflare.data.model.SubscriptionSyncData;
import com.cynorel.faceflare.data.model.Template;
import com.cynorel.faceflare.data.model.TemplateCategory;
import com.cynorel.faceflare.data.model.TokenRequest;
import com.cynorel.faceflare.data.model.TokenResponse;
import com.cynorel.faceflare.data.model.UnbindAccountRequest;
import com.cynorel.faceflare.data.model.UserCredentials;

import java.util.List;

import config.RemoteConfig;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tm.c_2;

import up.k_2;
import up.l_2;

public interface FaceFlareApi {

	@l_2
	@POST("/api/v1/auth/signin/anonymous")
	Object signInAnonymously(
		@Body @k_2 AnonymousSignInRequest request,
		@k_2 c_2<? super ApiResponse<UserCredentials>> continuation
	);

	/**
	 * type may be null, and the URL then carries no type parameter.
	 */
	@l_2
	@GET("/api/v1/remote-config")
	Object getRemoteConfig(
			@Query("type") @l_2 String type,
			@k_2 c_2<? super ApiResponse<RemoteConfig>> continuation
	);

	// Fills in default arguments for the bits set in mask.
	static Object getRemoteConfig$default(FaceFlareApi faceFlareApi, String type, c_2 continuation, int mask, Object marker) {
		// A non-null marker always throws. Otherwise only bit 1 of mask is read, and setting it
		// sends type as null, so it is omitted.
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRemoteConfig");
		} else {
			if ((mask & 1) != 0) {
				type = null;
			}

			return faceFlareApi.getRemoteConfig(type, continuation);
		}
	}

	@l_2
	@GET("/api/v1/auth/bindaccount")
	Object getBindingStatus(
			@Header("Authorization") @k_2 String authorization,
			@Query("deviceId") @k_2 String uuid,
			@k_2 c_2<? super ApiResponse<BindingStatusData>> continuation
	);

	@l_2
	@POST("/api/v1/auth/oauth-login")
	Object bindAccount(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 BindAccountRequest request,
			@k_2 c_2<? super ApiResponse<BindAccountData>> continuation
	);


	@l_2
	@POST("/api/v1/auth/unbindaccount")
	Object unbindAccount(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 UnbindAccountRequest request,
			@k_2 c_2<? super ApiResponse<Object>> continuation
	);

	@l_2
	@GET("/api/v1/user/status")
	Object getAccountStatus(
			@Header("Authorization") @k_2 String authorization,
			@k_2 c_2<? super ApiResponse<AccountStatusData>> continuation
	);

	/**
	 * This path has no leading slash, so Retrofit resolves it against the base URL's own path.
	 * Paths starting with a slash replace that path from the host root.
	 */
	@l_2
	@POST("api/auth/token")
	Object requestToken(
			@Body @k_2 TokenRequest request,
			@k_2 c_2<? super TokenResponse> continuation
	);

	/**
	 * This path is also relative to the base URL path, unlike the versioned endpoints that begin
	 * with a slash.
	 */
	@l_2
	@GET("api/v1/credits/check")
	Object getCredits(
			@Header("Authorization") @k_2 String authorization,
			@k_2 c_2<? super ApiResponse<Credits>> continuation
	);

	@l_2
	@GET("/api/v1/templates/categories")
	Object getTemplateCategories(
		@Query("is_active") @l_2 Boolean isActive,
		@Query("limit") @l_2 Integer limit,
		@Query("offset") @l_2 Integer offset,
		@k_2 c_2<? super ApiResponse<List<TemplateCategory>>> continuation
	);

	// Fills in default arguments for the bits set in mask.
	static Object getTemplateCategories$default(
		FaceFlareApi faceFlareApi,
		Boolean isActive,
		Integer limit,
		Integer offset,
		c_2 continuation,
		int mask,
		Object marker
	) {
		// As in every default helper here, a non-null marker throws before any default applies.
		if (marker != null) {
			throw new UnsupportedOperationException(
				"Super calls with default arguments not supported in this target, function: getTemplateCategories"
			);
		} else {
			// Bits map to parameters in order: 1 isActive, 2 limit, 4 offset. Mask 6, for example,
			// keeps the passed isActive and sends limit 50 with offset 0.
			if ((mask & 1) != 0) {
				isActive = Boolean.TRUE;
			}
			if ((mask & 2) != 0) {
				limit = 50;
			}
			if ((mask & 4) != 0) {
				offset = 0;
			}

			return faceFlareApi.getTemplateCategories(isActive, limit, offset, continuation);
		}
	}

	/**
	 * authorization and userUuid may be null, and Retrofit then omits the header or query. page
	 * and limit are ints and are always sent.
	 */
	@l_2
	@GET("/api/v1/credits/history")
	Object getCreditHistory(
			@Header("Authorization") @l_2 String authorization,
			@Query("user_uuid") @l_2 String userUuid,
			@Query("page") int page,
			@Query("limit") int limit,
			@k_2 c_2<? super ApiResponse<CreditHistoryData>> continuation
	);

	// Fills in default arguments for the bits set in mask.
	static Object getCreditHistory$default(
			FaceFlareApi faceFlareApi,
			String authorization,
			String userUuid,
			int page,
			int limit,
			c_2 continuation,
			int mask,
			Object marker
	) {
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCreditHistory");
		} else {
			// Bits 1 and 2 belong to authorization and userUuid and change nothing; only bits 4
			// and 8 set defaults. Mask 12 gives page 1 and limit 20.
			if ((mask & 4) != 0) {
				page = 1;
			}

			if ((mask & 8) != 0) {
				limit = 20;
			}

			return faceFlareApi.getCreditHistory(authorization, userUuid, page, limit, continuation);
		}
	}

	@l_2
	@GET("/api/v1/templates")
	Object getTemplates(
			@Query("is_active") @l_2 Boolean isActive,
			@Query("limit") @l_2 Integer limit,
			@Query("offset") @l_2 Integer offset,
			@Query("category_uuid") @l_2 String categoryUuid,
			@Query("template_type") @l_2 String templateType,
			@Query("pricing_type") @l_2 String pricingType,
			@Query("order_by") @l_2 String orderBy,
			@k_2 c_2<? super ApiResponse<List<Template>>> continuation
	);

	// Fills in default arguments for the bits set in mask.
	static Object getTemplates$default(
			FaceFlareApi faceFlareApi,
			Boolean isActive,
			Integer limit,
			Integer offset,
			String categoryUuid,
			String templateType,
			String pricingType,
			String orderBy,
			c_2 continuation,
			int mask,
			Object marker
	) {
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTemplates");
		} else {
			// Bits 1 through 64 follow the parameter order. The limit default here is 20, not the
			// 50 used for categories.
			if ((mask & 1) != 0) {
				isActive = Boolean.TRUE;
			}

			if ((mask & 2) != 0) {
				limit = 20;
			}

			if ((mask & 4) != 0) {
				offset = 0;
			}

			// Bits 8, 16 and 32 set the filters to null, so those query parameters are left out.
			if ((mask & 8) != 0) {
				categoryUuid = null;
			}

			if ((mask & 16) != 0) {
				templateType = null;
			}

			if ((mask & 32) != 0) {
				pricingType = null;
			}

			// orderBy is the one string with a non-null default. Mask 127 sends only
			// is_active=true, limit=20, offset=0 and order_by=order_index.
			if ((mask & 64) != 0) {
				orderBy = "order_index";
			}

			return faceFlareApi.getTemplates(isActive, limit, offset, categoryUuid, templateType, pricingType, orderBy, continuation);
		}
	}

	/**
	 * Unlike most calls here, this one takes no Authorization header.
	 */
	@l_2
	@GET("/api/v1/payments/products")
	Object getCreditProducts(
			@k_2 c_2<? super ApiResponse<List<CreditProduct>>> continuation
	);

	/**
	 * Like requestToken, this path has no leading slash and resolves against the base URL's path.
	 */
	@l_2
	@POST("api/image-audit/audit")
	Object auditImage(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 ImageAuditRequest requestBody,
			@k_2 c_2<? super ImageAuditResponse> continuation
	);

	@l_2
	@POST("/api/v1/google-play/verify")
	Object verifyGooglePlayPurchase(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 GooglePlayVerifyRequest request,
			@k_2 c_2<? super ApiResponse<GooglePlayVerifyData>> continuation
	);

	/**
	 * This POST has no request body; only the Authorization header is sent.
	 */
	@l_2
	@POST("/api/v1/payments/reconcile")
	Object reconcilePayments(
		@Header("Authorization") @k_2 String authorization,
		@k_2 c_2<? super ApiResponse<BillingReconcileData>> continuation
	);

	@l_2
	@POST("/api/v1/payments/sync")
	Object syncPayments(
		@Header("Authorization") @k_2 String authorization,
		@Body @k_2 BillingSyncRequest request,
		@k_2 c_2<? super ApiResponse<PaymentSyncData>> continuation
	);

	/**
	 * This POST also has no request body, the same as the payments reconcile call.
	 */
	@l_2
	@POST("/api/v1/subscriptions/reconcile")
	Object reconcileSubscriptions(
		@Header("Authorization") @k_2 String authorization,
		@k_2 c_2<? super ApiResponse<BillingReconcileData>> continuation
	);

	@l_2
	@POST("/api/v1/subscriptions/sync")
	Object syncSubscriptions(
		@Header("Authorization") @k_2 String authorization,
		@Body @k_2 BillingSyncRequest request,
		@k_2 c_2<? super ApiResponse<SubscriptionSyncData>> continuation
	);


	@l_2
	@POST("/api/v1/payments/checkout")
	Object createPaymentCheckout(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 PaymentCheckoutRequest request,
			@k_2 c_2<? super ApiResponse<PaymentCheckoutData>> continuation
	);

	@l_2
	@POST("/api/v1/subscriptions/checkout")
	Object createSubscriptionCheckout(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 SubscriptionCheckoutRequest request,
			@k_2 c_2<? super ApiResponse<SubscriptionCheckoutData>> continuation
	);


	@l_2
	@GET("/api/v1/subscriptions/products")
	Object getSubscriptionProducts(
			@k_2 c_2<? super ApiResponse<List<SubscriptionProduct>>> continuation
	);

	@l_2
	@GET("/api/v1/subscription/status")
	Object getSubscriptionStatus(
			@Header("Authorization") @k_2 String authorization,
			@k_2 c_2<? super ApiResponse<SubscriptionStatusData>> continuation
	);

	@l_2
	@POST("/api/v1/credits/consume")
	Object consumeCredits(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 CreditConsumeRequest request,
			@k_2 c_2<? super ApiResponse<Credits>> continuation
	);


	@l_2
	@POST("/api/v1/creations")
	Object recordCreation(
			@Header("Authorization") @k_2 String authorization,
			@Body @k_2 CreationRecordRequest request,
			@k_2 c_2<? super ApiResponse<Object>> continuation
	);

	@l_2
	@GET("/api/v1/app-update/check")
	Object checkAppUpdate(
			@Query("channel") @k_2 String channel,
			@Query("package_name") @l_2 String packageName,
			@Query("lang") @l_2 String lang,
			@k_2 c_2<? super ApiResponse<AppUpdateData>> continuation
	);

	// Fills in default arguments for the bits set in mask.
	static Object checkAppUpdate$default(
			FaceFlareApi faceFlareApi,
			String channel,
			String packageName,
			String lang,
			c_2 continuation,
			int mask,
			Object marker
	) {
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkAppUpdate");
		} else {
			// channel defaults to "web". packageName and lang default to null and are then omitted
			// from the query.
			if ((mask & 1) != 0) {
				channel = "web";
			}

			if ((mask & 2) != 0) {
				packageName = null;
			}

			if ((mask & 4) != 0) {
				lang = null;
			}

			return faceFlareApi.checkAppUpdate(channel, packageName, lang, continuation);
		}
	}
}
