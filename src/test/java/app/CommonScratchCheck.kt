package app

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import app.activity.BaseActivity
import app.dialogs.*
import common.LocaleUtils
import com.obvenor.contactwallpaper.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class FlowActivity : BaseActivity() {
    val steps = ArrayList<String>()
    override fun getLayoutId(): Int { steps.add("layout"); return R.layout.item_language_new }
    override fun getPaddedView(): ViewGroup? { steps.add("padded"); return findViewById(R.id.layoutLanguage) }
    override fun initViews() { steps.add("views") }
    override fun initListeners() { steps.add("listeners") }
    override fun initData() { steps.add("data") }
}

@RunWith(RobolectricTestRunner::class)
class CommonScratchCheck {
    @Test
    fun flow() {
        val a = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
        println("STEPS " + a.steps + " padTop=" + a.findViewById<ViewGroup>(R.id.layoutLanguage).paddingTop + " padBottom=" + a.findViewById<ViewGroup>(R.id.layoutLanguage).paddingBottom)
        println("LANGS " + LocaleUtils.getListCountries(a))
        for (n in LocaleUtils.getListCountries(a)) print(LocaleUtils.getLanguageName(n, a) + " ")
        println(" auto=" + LocaleUtils.getLanguageName(a.getString(R.string.auto), a))
        LocaleUtils.saveLanguage(LocaleUtils.getListCountries(a)[1])
        val b = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
        println("LOCALE " + b.resources.configuration.locales[0])
        LocaleUtils.saveLanguage("")
        var confirmed = false
        DiscardDialog(a) { confirmed = true }.apply { show(); findViewById<TextView>(R.id.tvDiscardConfirm).performClick() }
        println("DISCARD confirmed=$confirmed")
        var allowed = 0
        PermissionContactDialog(a) { allowed++ }.apply { show(); findViewById<TextView>(R.id.tvAllow).performClick() }
        PermissionPhotoDialog(a) { allowed++ }.apply { show(); findViewById<TextView>(R.id.tvAllow).performClick() }
        println("ALLOWED $allowed")
        val exit = ExitDialog(a); exit.showOrFinish()
        println("EXIT showing=" + exit.isShowing + " finishing=" + a.isFinishing)
        val rate = RateDialog(a); rate.show()
        rate.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 2f
        rate.findViewById<TextView>(R.id.tvSubmitRate).performClick()
        println("RATE low -> " + shadowOf(a).nextStartedActivity)
        rate.show()
        rate.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 5f
        rate.findViewById<TextView>(R.id.tvSubmitRate).performClick()
        ShadowLooper.idleMainLooper()
        println("RATE high -> " + shadowOf(a).nextStartedActivity + " showing=" + rate.isShowing)
    }
}
