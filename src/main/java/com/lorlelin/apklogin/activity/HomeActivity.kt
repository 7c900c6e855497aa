/*
 * Builds the home screen: it fills text views with HTML-formatted strings and wires click
 * listeners that show or hide panels, open MainActivity and store a switch state through
 * saveDataToSharedPreferences. The fields activateShowed and howToPlayShowed are shared by the
 * click listeners and onBackPressed, so a back press closes an open panel before leaving the
 * screen. Activation takes two taps on activateBtn: the first reveals the activation panel, and
 * the second shows a blocking progress dialog for 2000 ms on the main looper before starting
 * MainActivity.
 */
package com.lorlelin.apklogin.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.lorlelin.apklogin.R
import com.lorlelin.apklogin.ui.LexendRegularTextView
import com.lorlelin.apklogin.ui.RobotoRegularTextView
import com.lorlelin.apklogin.utils.saveDataToSharedPreferences

class HomeActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener can call showProgressDialog or hideProgressDialog.
     * It is made non-cancelable so the user cannot dismiss it during the 2000 ms delay.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Starts as true and is written to preferences in every onCreate, so the stored value goes
     * back to "true" each time the activity is created.
     */
    private var switchPolaGacorValue = true
    /**
     * Tells the first tap on activateBtn from the second; only onBackPressed sets it back to
     * false.
     */
    private var activateShowed = false
    private var howToPlayShowed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)

        // Html.fromHtml parses the string so that tags such as <b> render as bold instead of
        // showing as literal text.
        findViewById<RobotoRegularTextView>(R.id.warningText).text = Html.fromHtml(
            "Dalam pemakaian aplikasi <b>ORBITLINK</b>, hindari pemakaian atau aktivasi di 2 perangkat yang berbeda. Pemakaian aplikasi disarankan 1x per hari untuk performa yang optimal.",
        )

        findViewById<RobotoRegularTextView>(R.id.liveChatBtn).text = Html.fromHtml("<u><b>LIVECHAT</b></u>")
        findViewById<RobotoRegularTextView>(R.id.howToPlayBtn).text = Html.fromHtml("<u><b>CARA MAIN</b></u>")

        findViewById<RobotoRegularTextView>(R.id.textHowToPlay3).text = Html.fromHtml("Pilih jenis aktivasi fitur yang diinginkan, fitur yang tersedia : <br/><br/> <b>ORBITLINK</b> POLA GACOR <br/><br/> Setelah memilih fitur, lalu tekan aktivasi untuk memulai.")
        findViewById<RobotoRegularTextView>(R.id.textHowToPlay4).text = Html.fromHtml("Jika merasa pola gacor tidak kunjung gacor, tutup dan buka kembali aplikasi, lalu tekan \"<i>refresh database pola gacor</>\" dibawah fitur <b>ORBITLINK</b> POLA GACOR.")
        findViewById<RobotoRegularTextView>(R.id.textHowToPlay5).text = Html.fromHtml("Tunggu aktivasi, setelah selesai, tekan tombol \"Mulai\" untuk menerapkan <b>ORBITLINK</b> di game pilihan mu.")
        findViewById<RobotoRegularTextView>(R.id.textActivateSwitch).text = Html.fromHtml("<b><font color='#B6F4FB'><i>ORBITLINK</i></font></b> POLA GACOR <br/><i><small>Menggunakan pola gacor baru dengan winrate tertinggi dari database <b>ORBITLINK</b>.</small></i>")
        findViewById<RobotoRegularTextView>(R.id.refreshDatabaseText).text = Html.fromHtml("<u>Refresh database pola gacor</u>")

        findViewById<RobotoRegularTextView>(R.id.liveChatBtn).setOnClickListener {
            // Passes the boolean extra navigateLiveChat=true so the receiving activity can tell
            // this launch apart from the plain launch made by activateBtn.
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("navigateLiveChat", true)
            startActivity(intent)
        }

        findViewById<RobotoRegularTextView>(R.id.howToPlayBtn).setOnClickListener {
            findViewById<LinearLayout>(R.id.howToPlayLayout).visibility = LinearLayout.VISIBLE
            // Lets onBackPressed hide this overlay instead of leaving the activity.
            howToPlayShowed = true
        }

        findViewById<LinearLayout>(R.id.closeHowToPlayBtn).setOnClickListener {
            findViewById<LinearLayout>(R.id.howToPlayLayout).visibility = LinearLayout.GONE
            howToPlayShowed = false
        }

        // First tap reveals the activation panel, second tap opens MainActivity after a short delay
        findViewById<LinearLayout>(R.id.activateBtn).setOnClickListener {
            if (activateShowed) {
                // On the second tap the dialog shows, and 2000 ms later it is hidden and
                // MainActivity starts; the activity stays on the back stack underneath.
                showProgressDialog("Aktivasi diproses...")
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgressDialog()
                    startActivity(Intent(this, MainActivity::class.java))
                }, 2000)
            } else {
                // The first tap swaps contentWarning for contentActivate and relabels the button;
                // onBackPressed undoes these three steps in the same way.
                activateShowed = true
                findViewById<LinearLayout>(R.id.contentActivate).visibility = LinearLayout.VISIBLE
                findViewById<ConstraintLayout>(R.id.contentWarning).visibility = LinearLayout.GONE
                findViewById<LexendRegularTextView>(R.id.activateText).text = "AKTIVASI"
            }
        }

        findViewById<LinearLayout>(R.id.refreshDatabaseBtn).setOnClickListener {
            // The label changes right away and is restored after 3000 ms. Each extra tap during
            // the wait posts another callback, and each callback restores the same text.
            findViewById<RobotoRegularTextView>(R.id.refreshDatabaseText).text = Html.fromHtml("<u>Refreshing...<u/>")
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<RobotoRegularTextView>(R.id.refreshDatabaseText).text = Html.fromHtml("<u>Refresh database pola gacor<u/>")
            }, 3000)
        }

        // Stores the initial value so the key exists before the switch is ever toggled.
        saveDataToSharedPreferences(this, "polaGacorActive", switchPolaGacorValue.toString())

        findViewById<ImageView>(R.id.switchPolaGacor).setOnClickListener {
            // The image is chosen from the value before it flips: true shows switch_off, then the
            // value becomes false and is saved as the string "false".
            if (switchPolaGacorValue) {
                findViewById<ImageView>(R.id.switchPolaGacor).setImageResource(R.drawable.switch_off)
            } else {
                findViewById<ImageView>(R.id.switchPolaGacor).setImageResource(R.drawable.switch_on)
            }
            switchPolaGacorValue = !switchPolaGacorValue
            saveDataToSharedPreferences(this, "polaGacorActive", switchPolaGacorValue.toString())
        }

        // Each call loads the drawable as an animated GIF and uses the same resource as its
        // placeholder. Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this).asGif().load(R.drawable.shop_logo_text).placeholder(R.drawable.shop_logo_text).into(findViewById<ImageView>(R.id.shopLogoText))
        Glide.with(this).asGif().load(R.drawable.brand_logo).placeholder(R.drawable.brand_logo).into(findViewById<ImageView>(R.id.brandLogo))
        Glide.with(this).asGif().load(R.drawable.shop_logo_icon).placeholder(R.drawable.shop_logo_icon).into(findViewById<ImageView>(R.id.shopLogoIcon))
        Glide.with(this).asGif().load(R.drawable.shop_logo_text).placeholder(R.drawable.shop_logo_text).into(findViewById<ImageView>(R.id.shopLogoTextHowToPlay))
        Glide.with(this).asGif().load(R.drawable.bg_image).placeholder(R.drawable.bg_image).into(findViewById<ImageView>(R.id.backgroundImage))
    }

    /**
     * Handles the back press in priority order: the activation panel first, then the how-to-play
     * overlay, and only then the default back behavior. If both flags are true, one press closes
     * only the activation panel.
     */
    override fun onBackPressed() {
        if (activateShowed) {
            activateShowed = false
            findViewById<LinearLayout>(R.id.contentActivate).visibility = LinearLayout.GONE
            findViewById<ConstraintLayout>(R.id.contentWarning).visibility = LinearLayout.VISIBLE
            findViewById<LexendRegularTextView>(R.id.activateText).text = getString(R.string.mulai_aktivasi)
        } else if (howToPlayShowed) {
            findViewById<LinearLayout>(R.id.howToPlayLayout).visibility = LinearLayout.GONE
            howToPlayShowed = false
        } else {
            super.onBackPressed()
        }
    }

    private fun showProgressDialog(message: String) {
        // The message is set only when the dialog is not already showing, so a second call while
        // it is visible changes nothing.
        if (!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.show()
        }
    }

    private fun hideProgressDialog() {
        // Guarding on isShowing lets the delayed callback call this without checking whether the
        // dialog is still up.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
