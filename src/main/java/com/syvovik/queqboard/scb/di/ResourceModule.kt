/*
 * Builds one Retrofit-backed LoginService per deployment environment and hands the whole map to
 * the graph, so callers choose a service by environment key at runtime.
 */
package com.syvovik.queqboard.scb.di

import com.syvovik.queqboard.scb.utility.okHttpClient
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/* Login services for each environment, keyed by environment name
   ("SIT", "UAT", "PRODUCTION").
 */
@Module(
    subcomponents = [
        LoginActivityComponent::class,
        BoardPharmacyActivityComponent::class,
        BoardDepartment2ActivityComponent::class])
class ResourceModule {

    @Singleton
    @Provides
    fun provideLoginService(): HashMap<String, LoginViewModel.LoginService> {
        val map = HashMap<String, LoginViewModel.LoginService>()
        map["SIT"] = getRetrofit("https://api-sit.service.example/Hospital20_V2/")
        map["UAT"] =  getRetrofit("https://api-uat.service.example/Hospital20_V2/")
        map["PRODUCTION"] =  getRetrofit("https://api.service.example/Hospital20_V2/")
        return map
    }

    /**
     * Every service shares okHttpClient and converts bodies with Gson; Retrofit rejects a base URL
     * without a trailing slash.
     */
    private fun getRetrofit(endPoint : String): LoginViewModel.LoginService{
       return Retrofit.Builder()
            .baseUrl(endPoint)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(LoginViewModel.LoginService::class.java)
    }
}
