/*
 * JSONResult specialised to Void, for responses whose payload carries no data.
 */
package com.selsaza.xlgo.entity

import com.selsaza.xlgo.network.JSONResult

class VoidEntity : JSONResult<Void>() {

}
