/*
 * Handles JPush broadcasts and chooses a branch by comparing the intent action with fixed JPush
 * action strings. Every broadcast is first logged through printBundle. When a notification arrives
 * or is opened, its EXTRA string is parsed with Gson into ConsultingMessageEntity.Item. On
 * arrival, type "6" shows a LevelDialog. On opening, a non-empty url opens WebActivity, and
 * otherwise the type picks the screen. Every screen is started through _app with
 * FLAG_ACTIVITY_NEW_TASK, and the whole body runs inside one try whose catch takes no action.
 */
package com.cq.xlgj.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.cq.xlgj.Constant
import com.cq.xlgj.entity.ModifyNumEvent
import com.cq.xlgj.entity.user.ConsultingMessageEntity
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.ui.stote.StoreServiceActivity
import com.cq.xlgj.ui.user.ServiceActivity
import com.cq.xlgj.utils.MLog
import com.cq.xlgj.utils.TgSystem
import com.cq.xlgj.widget.LevelDialog
import com.cq.xlgj._activity
import com.cq.xlgj._app
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent) {
		try {
			val bundle = intent.extras
			val action = intent.action
			// Logging runs before the action checks, so even actions that no branch handles are
			// written to the log.
			MLog.e("[JPushReceiver] onReceive - " + action + ", extras: " + printBundle(bundle))

			if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
				MLog.e(bundle)
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
				val notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
				val customContent = bundle.getString("cn.jpush.android.ALERT")
				// Only the type field of the parsed Item is read on this path.
				val item = Gson().fromJson(bundle.getString("cn.jpush.android.EXTRA"), ConsultingMessageEntity.Item::class.java)
				when (item.type) {
					"6" -> {
						Log.e("zq", "----------")
						Log.e("zq", "----------" + _activity)
						// A dialog needs an activity window, so it is built on _activity instead
						// of the receiver's context.
						LevelDialog(_activity).show()
					}
				}


			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
				val notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
				val customContent = bundle.getString("cn.jpush.android.ALERT")
				val item = Gson().fromJson(bundle.getString("cn.jpush.android.EXTRA"), ConsultingMessageEntity.Item::class.java)
				when (item.type) {
					"6" -> {
						Log.e("zq", "----------")
						Log.e("zq", "----------" + _activity)
						LevelDialog(_activity).show()
					}
				}
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
				MLog.e("zq", "点击" + bundle.getString("cn.jpush.android.EXTRA"))
				val item = Gson().fromJson(bundle.getString("cn.jpush.android.EXTRA"), ConsultingMessageEntity.Item::class.java)
				if (!TextUtils.isEmpty(item.url)) {
					var intent: Intent = Intent(context, WebActivity::class.java)
					// The start goes through the application context, which is not an activity, so
					// FLAG_ACTIVITY_NEW_TASK is needed.
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					intent.putExtra(Constant.EXTRA_INDEX, WebActivity.Companion.WEB_URL)
					// ModifyNumEvent is posted only on this url path, and it is posted before the
					// activity starts. None of the type branches below post it.
					EventBus.getDefault().post(ModifyNumEvent("Success"))
					var url: String = item.url
					if (!url.startsWith("http")) {
						url = "http://$url"
					}
					intent.putExtra(Constant.EXTRA_DATA, url)
					_app.startActivity(intent)
				} else {
					when (item.type) {
						"2" -> {
							// For type "2", only goodsId is passed, under Constant.EXTRA_ID.
							val intent = Intent(context, ServiceActivity::class.java);
							intent.putExtra(Constant.EXTRA_ID, item.goodsId);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_app.startActivity(intent);
						}

						"4" -> {
							val intent = Intent(context, StoreServiceActivity::class.java);
							// For type "4", the whole Item goes under key "s". For putExtra to
							// accept it, Item must be Parcelable or Serializable.
							intent.putExtra("s",item);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_app.startActivity(intent);
						}

						"5" -> {
							val intent = Intent(context, WebActivity::class.java)
							intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
							intent.putExtra(Constant.EXTRA_INDEX, WebActivity.Companion.WEB_URL)
							var url: String = item.url
							if (!url.startsWith("http")) {
								url = "http://$url"
							}
							intent.putExtra(Constant.EXTRA_DATA, url)
							_app.startActivity(intent)

						}
						"6" -> {
							// A type not listed here opens nothing.
							TgSystem.setTopApp(_app)
						}

					}

				}


			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {

			} else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
				// If CONNECTION_CHANGE is missing, the value falls back to false.
				val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
				MLog.e("[JPushReceiver]" + intent.action + " connected state change to " + connected)
			}
		} catch (e: Exception) {

		}

	}


	/**
	 * Builds one line per bundle key, reading each value with the type its key holds.
	 * NOTIFICATION_ID is read as an int, CONNECTION_CHANGE as a boolean, and EXTRA is expanded
	 * into one line per JSON field. Every other key goes through getString, which gives null for
	 * values that are not strings.
	 */
	private fun printBundle(bundle: Bundle): String {
		val sb = StringBuilder()
		for (key in bundle.keySet()) {
			if (key == "cn.jpush.android.NOTIFICATION_ID") {
				sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key))
			} else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
				sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key))
			} else if (key == "cn.jpush.android.EXTRA") {
				// An empty or missing EXTRA adds no line at all to the output.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					MLog.e("This icom_main_message has no Extra data")
					continue
				}

				try {
					val jsonObject = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
					MLog.e("json---" + jsonObject)
					val it = jsonObject.keys()

					while (it.hasNext()) {
						val myKey = it.next().toString()
						// Each JSON field gives a line such as "key:cn.jpush.android.EXTRA, value:
						// [type - 6]".
						sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(jsonObject.optString(myKey)).append("]")
					}
				} catch (e: JSONException) {
					// If the JSON is malformed, only the EXTRA lines are lost, and the loop goes
					// on with the remaining keys.
					MLog.e("Get icom_main_message extra JSON error!")
				}

			} else {
				sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key))
			}
		}
		return sb.toString()
	}
}
