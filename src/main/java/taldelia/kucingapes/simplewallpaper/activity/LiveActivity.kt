/*
 * Lets the user start or stop a repeating alarm that broadcasts to Receiver, keeping its state in
 * the "interval" shared preferences. onCreate reads "time", "status" and "minute", then shows
 * either the start or the stop button according to status. Checking a radio button in the dialog
 * writes the interval and its label. Pressing OK schedules the alarm through setAlarm, sets status
 * to true and recreates the screen. Stop cancels the matching PendingIntent, clears "time", sets
 * status to false and recreates.
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.jaeger.library.StatusBarUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_live.*

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.`object`.Utils
import taldelia.kucingapes.simplewallpaper.services.Receiver

class LiveActivity : Activity() {

    lateinit var alarmIntent: PendingIntent

    var alarmManager : AlarmManager? = null

    @SuppressLint("ShortAlarm", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)

        StatusBarUtil.setLightMode(this)

        // set toolbar
        toolbar.navigationIcon = resources.getDrawable(R.drawable.material_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }

        // set title toolbar
        title_toolbar.text = "Live Wallpaper"

        // interval shared preference
        val sharedPref = baseContext.getSharedPreferences("interval", MODE_PRIVATE)
        // Read once here as a fallback; the OK handler reads "time" again because a radio button
        // may have written a new value after this point.
        val timeShared = sharedPref.getLong("time", 10L)
        val status = sharedPref.getBoolean("status", false)
        // With no label stored the text reads " interval", but the text is only made visible when
        // status is true.
        val minute = sharedPref.getString("minute", "")

        interval_text.text = "$minute interval"

        // The request is made only when no rationale is due, and nothing is shown in the other
        // case. Request code 1 is the one matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        } else {
            getSumWallpaper()
        }

        // Status alone decides which button is visible, and each recreate() after start or stop
        // runs this again so the buttons swap.
        if (status) {
            setSnackbar("Live wallpaper enable")
            live_btn_start.visibility = View.GONE
            live_btn_stop.visibility = View.VISIBLE
            interval_text.visibility = View.VISIBLE
        } else {
            setSnackbar("Live wallpaper disable")
            live_btn_start.visibility = View.VISIBLE
            live_btn_stop.visibility = View.GONE
            interval_text.visibility = View.GONE
        }

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_interval, null)

        // Intervals are in milliseconds: 5 * 60 * 1000 = 300000, and below hour1 * 12 = 43200000
        // and hour1 * 24 = 86400000.
        val minute5 = 5 * 60 * 1000L // 5 minutes
        val hour1 = 60 * 60 * 1000L // 1 hour

        // 5 minutes interval
        setRadioBtn(dialogView.findViewById(R.id.five_minute), minute5, "5 minute")

        // 1 hours
        setRadioBtn(dialogView.findViewById(R.id.one_hour), hour1, "1 hour")

        // 12 hours
        setRadioBtn(dialogView.findViewById(R.id.duabelas_hour), hour1*12, "12 hours")

        // 24 hours
        setRadioBtn(dialogView.findViewById(R.id.duaempat_hour), hour1*24, "24 hours")

        // The dialog is built once per onCreate and shown again on each start press, so radio
        // selections persist while the screen lives.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("OK") { _, _ ->
                // Nothing is scheduled until an interval has been chosen.
                if (!sharedPref.contains("time")) return@setPositiveButton

                // use the interval chosen in the dialog
                setAlarm(this, sharedPref.getLong("time", timeShared))

                val editor = sharedPref.edit()
                editor.putBoolean("status", true)
                editor.apply()
                // Recreating reruns onCreate, which reads the new status and swaps the buttons.
                recreate()
            }
            .create()

        live_btn_start.setOnClickListener {
            dialog.show()
        }

        live_btn_stop.setOnClickListener {
            alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Same target class, request code 0 and flags 0 as in setAlarm, so this PendingIntent
            // matches the scheduled one and cancel removes that alarm.
            alarmIntent = Intent(this, Receiver::class.java).let { intent ->
                PendingIntent.getBroadcast(this, 0, intent, 0)
            }
            alarmManager!!.cancel(alarmIntent)

            val editor = sharedPref.edit()
            // The stored interval is cleared, so OK pressed next schedules nothing until a radio
            // button is checked again.
            editor.remove("time")
            editor.putBoolean("status", false)
            editor.apply()
            recreate()
        }

    }

    private fun setSnackbar(msg: String) {
        // LENGTH_INDEFINITE is replaced by setDuration, so the bar hides after 5000 ms.
        val snack = Snackbar.make(parent_live, msg.toUpperCase(), Snackbar.LENGTH_INDEFINITE)
            .setDuration(5 * 1000)
        val view = snack.view
        val textSnack = view.findViewById<TextView>(R.id.snackbar_text)
        val actionSnack = view.findViewById<Button>(R.id.snackbar_action)
        actionSnack.setTextColor(resources.getColor(R.color.colorPrimary))
        // letterSpacing exists only from API 21, so older devices keep default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textSnack.letterSpacing = 0.1F
        }
        snack.show()
    }

    @SuppressLint("SetTextI18n")
    private fun getSumWallpaper() {
        // The wallpaper folder sits under the public Pictures directory, which is why the storage
        // permission is checked before calling this.
        val path = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_PICTURES + "/Amazing Wallpapers"
        if (File(path).exists()) {
            val listSum = Utils.getListSum(File(path))
            desc_live_mixing.text = "$listSum wallpapers will be mixed"
            live_btn_start.isEnabled
            live_btn_stop.isEnabled
            // Below three wallpapers both buttons are disabled and the count text is replaced by
            // the requirement message.
            if (listSum < 3) {
                desc_live_mixing.text = "You must have 3 or more wallpaper"
                live_btn_start.isEnabled = false
                live_btn_stop.isEnabled = false
            }
        } else {
            // With no folder, both buttons are disabled, so no alarm can be started or stopped
            // from this screen.
            desc_live_mixing.text = "You do not have wallpapers to mixed"
            live_btn_start.isEnabled = false
            live_btn_stop.isEnabled = false
        }
    }

    private fun setRadioBtn(radioBtn: RadioButton?, interval: Long, label: String) {
        // Same "interval" file that onCreate and the OK handler read, so the values written here
        // are the ones scheduled.
        val sharedPreferences = baseContext.getSharedPreferences("interval", MODE_PRIVATE)
        // The listener runs on both checking and unchecking; only the button being checked writes,
        // so "time" and "minute" hold the selected option.
        radioBtn!!.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            val editor = sharedPreferences.edit()
            editor.putLong("time", interval)
            editor.putString("minute", label)
            editor.apply()
        }
    }

    /**
     * The interval is in milliseconds, as in the values passed from
     * onCreate, for example 5 * 60 * 1000 = 300000 for five minutes.
     */
    fun setAlarm(context: Context, interval: Long) {
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 and flags 0 must stay equal to the stop button's values, or cancel would
        // not match this alarm.
        alarmIntent = Intent(context, Receiver::class.java).let { intent ->
            PendingIntent.getBroadcast(context, 0, intent, 0)
        }

        // start from current time
        val startTime = System.currentTimeMillis()

        // RTC_WAKEUP uses wall-clock time and wakes the device; starting at the current time makes
        // the first broadcast fire almost at once, then repeat every "interval" milliseconds.
        alarmManager!!.setRepeating(
            AlarmManager.RTC_WAKEUP,
            startTime,
            // interval
            interval,
            alarmIntent
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // grantResults can be empty when the request is interrupted, hence the size check
                // before reading the first entry; on grant the wallpaper count and button states
                // are set as in onCreate.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getSumWallpaper()
                }
            }
        }
    }
}
