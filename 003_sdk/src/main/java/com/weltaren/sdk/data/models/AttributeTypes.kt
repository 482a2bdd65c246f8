/*
 * Unwraps a DataSensesType into its raw value as Any, so callers must cast it themselves.
 */
package com.weltaren.sdk.data.models

fun DataSensesType.value(): Any {
    return when(this) {
        is StringType -> value
        is IntType -> value
        is FloatType -> value
        is DoubleType -> value
        is BooleanType -> value
        is LongType -> value
    }
}
