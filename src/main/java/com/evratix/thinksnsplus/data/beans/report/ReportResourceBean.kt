/*
 * Describes what a report is about: its user, id, title, cover, content and report type.
 */
package com.evratix.thinksnsplus.data.beans.report

import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.modules.report.ReportType

class ReportResourceBean(val user: DynamicDetailBean.UserInfoBean?, val id: String, val title: String?,
                         val cover: String, val content: String?, val type: ReportType)
