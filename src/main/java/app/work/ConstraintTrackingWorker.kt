/*
 * Holds a worker argument key, a prefixed log tag and extension checks on a ConstraintsSet of
 * p_2.a_2; each is*Constrained function delegates to a has* function that tests set membership.
 */
package app.work

import androidx.work.Logger
import androidx.work.p_2
import constraints.ConstraintsSet

const val ARGUMENT_CLASS_NAME: String = "androidx.work.impl.workers.ConstraintTrackingWorker" + ".ARGUMENT_CLASS_NAME"

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

fun ConstraintsSet<p_2.a_2>.isBatteryNotLowConstrained()
        = hasBatteryNotLowConstraint()

fun ConstraintsSet<p_2.a_2>.isStorageNotLowConstrained()
        = hasStorageNotLowConstraint()

fun ConstraintsSet<p_2.a_2>.hasBatteryNotLowConstraint()
        = this.contains(p_2.a_2.a())

fun ConstraintsSet<p_2.a_2>.hasStorageNotLowConstraint()
        = this.contains(p_2.a_2.d())
