/*
 * Keeps the session in private preferences read through App.instance: the user as fastjson text,
 * and per game one flag keyed unlocked or reserved plus its id, such as unlocked3. getUser falls
 * back to new User(), so it never gives null; flags are only ever set true.
 */
package com.obdeno.zgdt.d

import android.content.Context
import com.alibaba.fastjson.JSON
import com.obdeno.zgdt.App
import com.obdeno.zgdt.bean.User

/** The signed-in user and the games unlocked or reserved, kept across launches. */
object UserSession {
    private val prefs get() = App.instance.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getUser(): User = prefs.getString("user", null)?.let { JSON.parseObject(it, User::class.java) } ?: User()

    fun saveUser(user: User) = prefs.edit().putString("user", JSON.toJSONString(user)).apply()

    fun upgradeAccountInfo(user: User) = saveUser(user)

    fun getUserId() = getUser().userid

    fun isGameUnlocked(id: Int) = prefs.getBoolean("unlocked$id", false)

    fun setGameUnlocked(id: Int) = prefs.edit().putBoolean("unlocked$id", true).apply()

    fun isReserved(id: Int) = prefs.getBoolean("reserved$id", false)

    fun setReserved(id: Int) = prefs.edit().putBoolean("reserved$id", true).apply()
}
