/*
 * Gives callers in this package a suspending entry point that forwards a creation's record type
 * and template UUID to the repository.
 */
package com.cynorel.faceflare.make.newmake

import com.cynorel.faceflare.data.repository.CreationRecordRepository

/**
 * Reports a creation success through
 * [CreationRecordRepository.reportCreationSuccess].
 */
internal suspend fun reportCreationSuccess(recordType: String, reportedTemplateUuid: String) {
    // Both arguments pass through unchanged, so any validation or failure handling happens inside
    // the repository call.
    CreationRecordRepository.reportCreationSuccess(recordType, reportedTemplateUuid)
}
