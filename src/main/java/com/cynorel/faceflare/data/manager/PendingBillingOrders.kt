/*
 * Stores, through SPUtils preferences, at most one pending subscription order and one pending
 * credit order, each paired with the uuid of the user who placed it. It also keeps a
 * comma-separated set of discarded order ids, capped at 20. Saving writes both values of a slot.
 * Reading returns the id only to the same user; otherwise it clears the slot and, when the order
 * belonged to another user, records it as discarded. Saving an id removes it from the discarded
 * set. migrateLegacyKeys moves whatever sits in both slots into that set.
 */
package com.cynorel.faceflare.data.manager

import com.blankj.utilcode.util.SPUtils

/**
 * pending 订单的保存与恢复必须区分用户。
 *
 * 规则：
 * 1. 只接管同用户的 pending 订单；
 * 2. 无法接管时（未记录用户或用户不一致），清理 pending 槽位；
 * 3. 遇到跨用户扫到的 pending，同步记入 discarded 集合。
 */
internal object PendingBillingOrders {
    private const val SUBSCRIPTION_ORDER_ID_KEY = "pending_subscription_order_id"
    private const val SUBSCRIPTION_USER_UUID_KEY = "pending_subscription_order_user_uuid"
    private const val CREDIT_ORDER_ID_KEY = "pending_credit_order_id"
    private const val CREDIT_USER_UUID_KEY = "pending_credit_order_user_uuid"
    private const val DISCARDED_ORDERS_KEY = "pending_billing_orders_discarded"

    private const val MAX_DISCARDED_ORDERS = 20

    /**
     * A missing or empty value yields an empty set; the set keeps the stored order, and ids added
     * later go to its end.
     */
    fun getDiscardedOrders(): MutableSet<String> {
        val raw = SPUtils.getInstance().getString(DISCARDED_ORDERS_KEY, "")
        return raw.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableSet()
    }

    fun addDiscardedOrder(orderId: String) {
        val discarded = getDiscardedOrders().apply { add(orderId) }
        saveDiscardedOrders(discarded)
    }

    fun isDiscarded(orderId: String): Boolean = getDiscardedOrders().contains(orderId)

    fun getPendingSubscriptionOrderId(currentUserUuid: String?): String? =
        takePendingOrderId(SUBSCRIPTION_ORDER_ID_KEY, SUBSCRIPTION_USER_UUID_KEY, currentUserUuid)

    fun takePendingCreditOrderId(currentUserUuid: String?): String? =
        takePendingOrderId(CREDIT_ORDER_ID_KEY, CREDIT_USER_UUID_KEY, currentUserUuid)

    private fun takePendingOrderId(
        orderKey: String,
        userKey: String,
        currentUserUuid: String?,
    ): String? {
        val orderId = SPUtils.getInstance().getString(orderKey, "").takeIf { it.isNotBlank() } ?: return null
        val pendingUserUuid = SPUtils.getInstance().getString(userKey, "").takeIf { it.isNotBlank() }
        // Example: with stored user "A" and current user "B" or null, the order is discarded and
        // both keys are cleared. A blank stored user clears the keys without marking the order
        // discarded.
        val crossUserLeak = pendingUserUuid != null && pendingUserUuid != currentUserUuid
        if (crossUserLeak) {
            addDiscardedOrder(orderId)
        }
        // On a match the keys are left in place, so repeated reads for the same user keep
        // returning the same id.
        val shouldRestore = pendingUserUuid == currentUserUuid && pendingUserUuid != null
        if (shouldRestore) {
            return orderId
        }
        SPUtils.getInstance().remove(orderKey)
        SPUtils.getInstance().remove(userKey)
        return null
    }

    private fun saveDiscardedOrders(discarded: Set<String>) {
        val trimmed = discarded
            .filter { it.isNotBlank() }
            .takeLast(MAX_DISCARDED_ORDERS)
            .joinToString(",")
        if (trimmed.isBlank()) {
            SPUtils.getInstance().remove(DISCARDED_ORDERS_KEY)
        } else {
            SPUtils.getInstance().put(DISCARDED_ORDERS_KEY, trimmed)
        }
    }

    fun savePendingCreditOrder(orderId: String?, userUuid: String?) {
        savePendingOrder(CREDIT_ORDER_ID_KEY, CREDIT_USER_UUID_KEY, orderId, userUuid)
    }

    fun savePendingSubscriptionOrder(orderId: String?, userUuid: String?) {
        savePendingOrder(SUBSCRIPTION_ORDER_ID_KEY, SUBSCRIPTION_USER_UUID_KEY, orderId, userUuid)
    }

    private fun savePendingOrder(orderKey: String, userKey: String, orderId: String?, userUuid: String?) {
        if (!orderId.isNullOrBlank() && !userUuid.isNullOrBlank()) {
            val discarded = getDiscardedOrders()
            // An id saved again as pending must not stay marked as discarded.
            val changed = discarded.remove(orderId)
            if (changed) {
                saveDiscardedOrders(discarded)
            }
            SPUtils.getInstance().put(orderKey, orderId)
            SPUtils.getInstance().put(userKey, userUuid)
        } else {
            SPUtils.getInstance().remove(orderKey)
            SPUtils.getInstance().remove(userKey)
        }
    }

    /**
     * Runs unconditionally: every call, not only the first, discards the orders now in both slots,
     * whichever user they belong to.
     */
    fun migrateLegacyKeys() {
        val discarded = getDiscardedOrders()
        val legacyPendingKeys = listOf(SUBSCRIPTION_ORDER_ID_KEY, CREDIT_ORDER_ID_KEY)
        for (key in legacyPendingKeys) {
            val legacyOrderId = SPUtils.getInstance().getString(key, "").takeIf { it.isNotBlank() }
            if (legacyOrderId != null) {
                discarded.add(legacyOrderId)
            }
        }
        saveDiscardedOrders(discarded)
        SPUtils.getInstance().remove(SUBSCRIPTION_ORDER_ID_KEY)
        SPUtils.getInstance().remove(SUBSCRIPTION_USER_UUID_KEY)
        SPUtils.getInstance().remove(CREDIT_ORDER_ID_KEY)
        SPUtils.getInstance().remove(CREDIT_USER_UUID_KEY)
    }
}
