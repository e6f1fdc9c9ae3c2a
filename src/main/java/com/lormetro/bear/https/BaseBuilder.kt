/*
 * Holds builder parameters as map entries and lets subclasses chain calls that return their own
 * type. The instance getters fill from companion caches, which load OriginReq and LiveryRops from
 * SPUtils once and otherwise create defaults. The build methods write the instance values back to
 * SPUtils.
 */
package com.lormetro.bear.https

import com.lormetro.bear.KConstants
import com.lormetro.bear.mode.LiveryRops
import com.lormetro.bear.req.OriginReq
import com.lormetro.bear.utils.SPUtils

/**
 * T must be the subclass itself, so the unchecked casts of this to T in the builder methods hold.
 */
open class BaseBuilder<T : BaseBuilder<T>> : HashMap<String, Any?>() {

    private var originParamReq: OriginReq? = null

    private var liveryRops: LiveryRops? = null

    /** 通用参数 */
    protected fun build(key: String, value: Any?): T {
        super.put(key, value)
        return this as T
    }

    /** 清单 */
    protected fun buildOriginReq(): T {
        SPUtils.getInstance().saveObject<OriginReq>(originParamReq, KConstants.req_key_obj)
        return this as T
    }

    /** 系列 */
    protected fun buildLiveryRops(): T {
        SPUtils.getInstance().saveObject<LiveryRops>(liveryRops, KConstants.livery_rops_key)
        return this as T
    }

    protected fun getOriginReq(): OriginReq? {
        if (originParamReq == null) {
            // Companion.originReq never returns null, so after this the field is set and later
            // calls return the same object.
            originParamReq = Companion.originReq
        }
        return originParamReq
    }

    protected fun getLiveryRops(): LiveryRops? {
        if (liveryRops == null) {
            liveryRops = Companion.liveryRops
        }
        return liveryRops
    }

    companion object {

        var originParamReq: OriginReq? = null
        var mLiveryRops: LiveryRops? = null

        /**
         * Loaded once per process, so later calls return the cached object even if storage
         * changes.
         */
        val originReq: OriginReq
            get() {
                if (originParamReq == null) {
                    originParamReq = SPUtils.getInstance().getObject<OriginReq>(KConstants.req_key_obj)
                    if (originParamReq == null) {
                        originParamReq = OriginReq()
                    }
                }
                return originParamReq!!
            }

        val liveryRops: LiveryRops
            get() {
                if (mLiveryRops == null) {
                    mLiveryRops = SPUtils.getInstance().getObject<LiveryRops>(KConstants.livery_rops_key)
                    if (mLiveryRops == null) {
                        mLiveryRops = LiveryRops(null, null, 0, false, false)
                    }
                }
                return mLiveryRops!!
            }
    }
}
