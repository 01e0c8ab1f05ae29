/*
 * Holds a province name and its cities, showing the province name as picker text.
 */
package com.quamevex.zhadui.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class ProvinceBean(
    var name: String,
    var city: MutableList<CityBean>) : IPickerViewData {
    class CityBean(var name: String)

    /**
     * The picker label is the province name alone, without any city.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
