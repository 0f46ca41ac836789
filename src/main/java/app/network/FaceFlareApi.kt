/*
 * Declares the backend's HTTP endpoints as a Retrofit interface of suspend functions, so each call
 * runs inside a coroutine and returns the parsed body. Most answers come wrapped in ApiResponse
 * around their payload type, while the token request and the image audit parse straight into their
 * own response types. Calls made for a user take the Authorization header value from the caller,
 * who passes it whole. Sign-in, token, remote config, templates, product lists and the update
 * check send no header at all.
 */
package app.network

import com.cynorel.faceflare.data.model.AccountStatusData
import com.cynorel.faceflare.data.model.AnonymousSignInRequest
import com.cynorel.faceflare.data.model.ApiResponse
import com.cynorel.faceflare.data.model.AppUpdateData
import com.cynorel.faceflare.data.model.BillingReconcileData
import com.cynorel.faceflare.data.model.BillingSyncRequest
import com.cynorel.faceflare.data.model.BindAccountData
import com.cynorel.faceflare.data.model.BindAccountRequest
import com.cynorel.faceflare.data.model.BindingStatusData
import com.cynorel.faceflare.data.model.CreationRecordRequest
import com.cynorel.faceflare.data.model.CreditConsumeRequest
import com.cynorel.faceflare.data.model.CreditHistoryData
import com.cynorel.faceflare.data.model.CreditProduct
import com.cynorel.faceflare.data.model.Credits
import com.cynorel.faceflare.data.model.GooglePlayVerifyData
import com.cynorel.faceflare.data.model.GooglePlayVerifyRequest
import com.cynorel.faceflare.data.model.ImageAuditRequest
import com.cynorel.faceflare.data.model.ImageAuditResponse
import com.cynorel.faceflare.data.model.PaymentCheckoutData
import com.cynorel.faceflare.data.model.PaymentCheckoutRequest
import com.cynorel.faceflare.data.model.PaymentSyncData
import com.cynorel.faceflare.data.model.SubscriptionCheckoutData
import com.cynorel.faceflare.data.model.SubscriptionCheckoutRequest
import com.cynorel.faceflare.data.model.SubscriptionProduct
import com.cynorel.faceflare.data.model.SubscriptionStatusData
import com.cynorel.faceflare.data.model.SubscriptionSyncData
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory
import com.cynorel.faceflare.data.model.TokenRequest
import com.cynorel.faceflare.data.model.TokenResponse
import com.cynorel.faceflare.data.model.UnbindAccountRequest
import com.cynorel.faceflare.data.model.UserCredentials

import com.cynorel.faceflare.data.model.RemoteConfig

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation, and each path is resolved against the base URL it is
 * configured with; Kotlin default arguments are filled in before the call reaches it.
 */
interface FaceFlareApi {

	@POST("/api/v1/auth/signin/anonymous")
	suspend fun signInAnonymously(
		@Body request: AnonymousSignInRequest
	): ApiResponse<UserCredentials>

	@GET("/api/v1/remote-config")
	suspend fun getRemoteConfig(
			@Query("type") type: String? = null
	): ApiResponse<RemoteConfig>

	/**
	 * The uuid argument goes out as the deviceId query parameter.
	 */
	@GET("/api/v1/auth/bindaccount")
	suspend fun getBindingStatus(
			@Header("Authorization") authorization: String,
			@Query("deviceId") uuid: String
	): ApiResponse<BindingStatusData>

	@POST("/api/v1/auth/oauth-login")
	suspend fun bindAccount(
			@Header("Authorization") authorization: String,
			@Body request: BindAccountRequest
	): ApiResponse<BindAccountData>


	/**
	 * The payload is typed Any, so the caller gets no typed data beyond the ApiResponse wrapper.
	 */
	@POST("/api/v1/auth/unbindaccount")
	suspend fun unbindAccount(
			@Header("Authorization") authorization: String,
			@Body request: UnbindAccountRequest
	): ApiResponse<Any>

	@GET("/api/v1/user/status")
	suspend fun getAccountStatus(
			@Header("Authorization") authorization: String
	): ApiResponse<AccountStatusData>

	/**
	 * Retrofit resolves leading-slash paths from the host root. This path has no leading slash, so
	 * it is appended to the base URL's own path. The answer is a bare TokenResponse, not an
	 * ApiResponse.
	 */
	@POST("api/auth/token")
	suspend fun requestToken(
			@Body request: TokenRequest
	): TokenResponse

	/**
	 * Also a relative path, so it resolves under the base URL's path rather than the host root.
	 */
	@GET("api/v1/credits/check")
	suspend fun getCredits(
			@Header("Authorization") authorization: String
	): ApiResponse<Credits>

	// Defaults: isActive true, limit 50, offset 0.
	@GET("/api/v1/templates/categories")
	suspend fun getTemplateCategories(
		@Query("is_active") isActive: Boolean? = true,
		@Query("limit") limit: Int? = 50,
		@Query("offset") offset: Int? = 0
	): ApiResponse<List<TemplateCategory>>

	/**
	 * Both the header and user_uuid may be null, and Retrofit then leaves them out of the request;
	 * page defaults to 1 and limit to 20.
	 */
	@GET("/api/v1/credits/history")
	suspend fun getCreditHistory(
			@Header("Authorization") authorization: String?,
			@Query("user_uuid") userUuid: String?,
			@Query("page") page: Int = 1,
			@Query("limit") limit: Int = 20
	): ApiResponse<CreditHistoryData>

	// The limit default here is 20, not the 50 used for categories. The filters default to null,
	// so those query parameters are left out; orderBy is the one string with a non-null default.
	// With every default, only is_active=true, limit=20, offset=0 and order_by=order_index are sent.
	@GET("/api/v1/templates")
	suspend fun getTemplates(
			@Query("is_active") isActive: Boolean? = true,
			@Query("limit") limit: Int? = 20,
			@Query("offset") offset: Int? = 0,
			@Query("category_uuid") categoryId: String? = null,
			@Query("template_type") templateType: String? = null,
			@Query("pricing_type") pricingType: String? = null,
			@Query("order_by") orderBy: String? = "order_index"
	): ApiResponse<List<Template>>

	@GET("/api/v1/payments/products")
	suspend fun getCreditProducts(): ApiResponse<List<CreditProduct>>

	/**
	 * Relative path again; the body is parsed straight into ImageAuditResponse with no ApiResponse
	 * wrapper around it.
	 */
	@POST("api/image-audit/audit")
	suspend fun auditImage(
			@Header("Authorization") authorization: String,
			@Body requestBody: ImageAuditRequest
	): ImageAuditResponse

	@POST("/api/v1/google-play/verify")
	suspend fun verifyGooglePlayPurchase(
			@Header("Authorization") authorization: String,
			@Body request: GooglePlayVerifyRequest
	): ApiResponse<GooglePlayVerifyData>

	/**
	 * Sends no body, only the header; the subscription reconcile call answers with the same
	 * BillingReconcileData type.
	 */
	@POST("/api/v1/payments/reconcile")
	suspend fun reconcilePayments(
		@Header("Authorization") authorization: String
	): ApiResponse<BillingReconcileData>

	/**
	 * Takes the same BillingSyncRequest body as syncSubscriptions but is answered with
	 * PaymentSyncData.
	 */
	@POST("/api/v1/payments/sync")
	suspend fun syncPayments(
		@Header("Authorization") authorization: String,
		@Body request: BillingSyncRequest
	): ApiResponse<PaymentSyncData>

	@POST("/api/v1/subscriptions/reconcile")
	suspend fun reconcileSubscriptions(
		@Header("Authorization") authorization: String
	): ApiResponse<BillingReconcileData>

	/**
	 * Shares its request type with syncPayments; only the path and the SubscriptionSyncData answer
	 * differ.
	 */
	@POST("/api/v1/subscriptions/sync")
	suspend fun syncSubscriptions(
		@Header("Authorization") token: String,
		@Body request: BillingSyncRequest
	): ApiResponse<SubscriptionSyncData>


	@POST("/api/v1/payments/checkout")
	suspend fun createPaymentCheckout(
			@Header("Authorization") authorization: String,
			@Body request: PaymentCheckoutRequest
	): ApiResponse<PaymentCheckoutData>

	@POST("/api/v1/subscriptions/checkout")
	suspend fun createSubscriptionCheckout(
			@Header("Authorization") token: String,
			@Body request: SubscriptionCheckoutRequest
	): ApiResponse<SubscriptionCheckoutData>


	/**
	 * Like getCreditProducts, this list is fetched without an Authorization header.
	 */
	@GET("/api/v1/subscriptions/products")
	suspend fun getSubscriptionProducts(): ApiResponse<List<SubscriptionProduct>>

	@GET("/api/v1/subscription/status")
	suspend fun getSubscriptionStatus(
			@Header("Authorization") authorization: String
	): ApiResponse<SubscriptionStatusData>

	@POST("/api/v1/credits/consume")
	suspend fun consumeCredits(
			@Header("Authorization") authorization: String,
			@Body request: CreditConsumeRequest
	): ApiResponse<Credits>


	/**
	 * The payload is typed Any, as in unbindAccount.
	 */
	@POST("/api/v1/creations")
	suspend fun recordCreation(
			@Header("Authorization") token: String,
			@Body request: CreationRecordRequest
	): ApiResponse<Any>

	/**
	 * channel is always sent, "web" unless the caller gives another value; package_name and lang
	 * are dropped from the query when null.
	 */
	@GET("/api/v1/app-update/check")
	suspend fun checkAppUpdate(
			@Query("channel") channel: String = "web",
			@Query("package_name") packageName: String? = null,
			@Query("lang") lang: String? = null
	): ApiResponse<AppUpdateData>
}
