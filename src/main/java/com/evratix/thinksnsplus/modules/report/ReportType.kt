/*
 * Kinds of reported content; only DYNAMIC is defined.
 */
package com.evratix.thinksnsplus.modules.report

enum class ReportType {
    DYNAMIC
}
