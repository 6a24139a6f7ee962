/*
 * Loads the customers on one route plan from the local proof-of-delivery database and publishes
 * them through LiveData. Callers observe the object returned by getAllRoutePlansObservers, then
 * call getAllCustomersOnRoute; a general setting kept in Session picks which DAO query runs.
 */
package si.garleno.moboswms.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.response.ResponseGeneralSetting
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao.CustomerOnRoutePOJO
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase

class FragmentCustomersOnRouteViewModel(application: Application):AndroidViewModel(application) {
    var allCustomersOnRouteInfo = MutableLiveData<List<CustomerOnRoutePOJO>>()
    fun getAllRoutePlansObservers(): MutableLiveData<List<CustomerOnRoutePOJO>> {
        return allCustomersOnRouteInfo
    }

    fun getAllCustomersOnRoute(routePlanId: Int) {
        val db = ProofOfDeliveryDatabase.getInstance(getApplication())
        val queryDao: QueryDao = db.queryDao
        // A null setting falls back to getCustomersOnRoute.
        val settingKey : ResponseGeneralSetting? = Session.getGeneralSettingKey(getApplication())
        // Use the separate query when each delivery note has to be signed on its own
        val listCustomers: List<CustomerOnRoutePOJO> = if (settingKey!= null && settingKey.isSignEachDeliveryNoteSeparately())
            queryDao.getCustomersOnRouteSeparate(routePlanId) else queryDao.getCustomersOnRoute(routePlanId)
        // The query runs on the caller's thread; postValue hands the list to observers on the main
        // thread, keeping only the latest of rapid posts.
        allCustomersOnRouteInfo.postValue(listCustomers)
    }

}
