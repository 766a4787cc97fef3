/*
 * Sends a login request through the Retrofit service stored under the current server key and posts
 * the outcome to LiveData as a pair. A "0000" return code gives the response body plus the joined
 * credentials. Any other code, an HTTP error or a transport failure gives null plus an error text.
 * Results arrive asynchronously through enqueue, so callers observe responseLogin rather than
 * reading a return value.
 */
package com.syvovik.queqboard.scb.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.syvovik.queqboard.scb.model.RequestLogin
import com.syvovik.queqboard.scb.model.ResponseLogin
import com.syvovik.queqboard.scb.utility.Parameter

import java.io.IOException
import java.util.HashMap

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

class LoginViewModel @Inject constructor(var service: HashMap<String, LoginService>) : ViewModel() {
    val responseLogin by lazy {
        MutableLiveData<Pair<ResponseLogin?, String>>()
    }

    interface LoginService {
        @POST("Authen/Login_V2")
        fun requestLogin(@Body requestLogin: RequestLogin): Call<ResponseLogin>
    }

    fun requestLogin(username: String, password: String, stationCode: String) {
        // If the map has no entry for Parameter.server, s is null, nothing is enqueued and
        // responseLogin never changes.
        val s = service[Parameter.server]?.requestLogin(
            RequestLogin(
                username,
                password,
                stationCode
            )
        )
        s?.enqueue(object : Callback<ResponseLogin> {
            override fun onResponse(
                call: Call<ResponseLogin>,
                response: Response<ResponseLogin>
            ) {
                if (response.isSuccessful) {
                    try {
                        val r = response.body()
                        // "0000" is the server's success code
                        responseLogin.value = when (r?.return_code) {
                            "0000" -> {
                                // The second element is "username,password,stationCode" joined by
                                // commas, e.g. "a,b,C1".
                                Pair(response.body(), "$username,$password,$stationCode")
                            }
                            else -> Pair(
                                null,
                                response.body()?.return_message.toString()
                            )
                        }
                    } catch (e: IOException) {
                        responseLogin.value = Pair(null, e.message.toString())
                    }
                } else {
                    // For a non-2xx status, the message embeds the string form of the raw HTTP
                    // response.
                    responseLogin.value = Pair(null, "not success : ${response.raw()}")
                }
            }

            override fun onFailure(call: Call<ResponseLogin>, t: Throwable) {
                responseLogin.value = Pair(null, t.message.toString())
            }

        })
    }

    private fun getPathUrl(): String {
        // "SIT" selects the QueqHospital20_V2 path, while "UAT" and every other key give the same
        // Hospital20_V2 path.
        return when (Parameter.server) {
            "SIT" -> "/QueqHospital20_V2/Authen/Login_V2"
            "UAT" -> "/Hospital20_V2/Authen/Login_V2"
            else -> "/Hospital20_V2/Authen/Login_V2"
        }
    }

}
