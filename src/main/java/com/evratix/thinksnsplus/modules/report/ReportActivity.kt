/*
 * Builds a plain form from a report passed as JSON in the intent: the reported title, a reason
 * field and a send button. Pressing the button posts the report with the signed-in access token
 * and the typed reason. The answer is handled on the main thread. Success shows a message and
 * closes the screen, and any failure only shows a message. startReportActivity is the way in,
 * since onCreate reads the extra it writes.
 */
package com.evratix.thinksnsplus.modules.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.base.BaseSubscribeForV2
import com.evratix.thinksnsplus.data.beans.report.ReportResourceBean
import com.evratix.thinksnsplus.data.source.remote.ApiService
import com.google.gson.Gson
import rx.android.schedulers.AndroidSchedulers

/**
 * Shows what is reported and sends the report with the user's reason.
 */
class ReportActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val report = Gson().fromJson(intent.getStringExtra(EXTRA_REPORT), ReportResourceBean::class.java)
        val reason = EditText(this).apply { setHint(R.string.report_reason) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = report.title })
            addView(reason)
            addView(Button(context).apply {
                setText(R.string.report)
                // The reason is read at tap time, so it holds whatever is typed then; an empty
                // reason is sent as it is.
                setOnClickListener { send(report, reason.text.toString()) }
            })
        })
    }

    private fun send(report: ReportResourceBean, reason: String) {
        val application = AppApplication.getContext()
        application.createService(ApiService::class.java)
                .report(application.authRepository.accessToken, report.type.name, report.id, reason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<Unit>() {
                    override fun onSuccess(data: Unit?) {
                        toast(getString(R.string.report_success))
                        // Closing only on success leaves the form and its text in place after a
                        // failure, so the user can send again.
                        finish()
                    }

                    override fun onFailure(message: String?, code: Int) = toast(message)

                    override fun onException(throwable: Throwable?) = toast(getString(R.string.net_error))
                })
    }

    private fun toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    companion object {
        private const val EXTRA_REPORT = "report"

        @JvmStatic
        fun startReportActivity(activity: Activity?, report: ReportResourceBean) {
            activity?.startActivity(Intent(activity, ReportActivity::class.java).putExtra(EXTRA_REPORT, Gson().toJson(report)))
        }
    }
}
