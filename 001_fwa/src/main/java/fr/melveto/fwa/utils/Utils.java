/*
 * Static Vaadin UI helpers. One keeps a NativeSelect's value consistent with its items; the other
 * builds a Table that formats Date cells with a given pattern and other cells through converters.
 */
package fr.melveto.fwa.utils;

import com.vaadin.data.Property;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.data.util.converter.ConverterUtil;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;

public class Utils {
	
	@Resource
	private static transient ApplicationContext applicationContext;
	
	/**
	 * With no items, any value is cleared. Otherwise a value that is not an item, including null,
	 * is replaced by the first item in getItemIds order. A valid selection is left as it is.
	 */
	public static void selectDefaultOnNativeSelect(NativeSelect nativeSelect){
		if(nativeSelect.getItemIds().isEmpty()){
			if(nativeSelect.getValue()!=null){
				nativeSelect.setValue(null);
			}
		}else if(!nativeSelect.containsId(nativeSelect.getValue())){
			nativeSelect.setValue(nativeSelect.getItemIds().iterator().next());
		}
	}
	
	/**
	 * The returned Table formats each cell through the overridden formatPropertyValue below.
	 */
	public static Table createCustomTable(String dateFormat) {
		Table customTable = new Table() {
		    private static final long serialVersionUID = 1L;
		    
		    protected String formatPropertyValue(Object rowId,
		            Object colId, Property<?> property) {

		        if (property == null)
		            return "";

		        // Format by property type
		        Converter<String, Object> converter = null;

				// Date values skip converters entirely. A new SimpleDateFormat is built on each
				// call, so no formatter instance is shared.
				if (property.getValue() instanceof Date) {
					SimpleDateFormat df = new SimpleDateFormat(dateFormat);
					return df.format((Date) property.getValue());
				} else {
					// A converter set on the column takes priority; otherwise the session's
					// String-to-type converter is used, if there is one.
					if (hasConverter(colId))
						converter = (Converter) getConverter(colId);
					else
							converter = (Converter) ConverterUtil
							.getConverter(String.class, property.getType(),
									getSession());

					

					Object value = property.getValue();
					if (converter != null) {
						return converter.convertToPresentation(value,
								String.class, getLocale());
					} else {
						// With no converter, a null value shows "-", whereas a null property shows
						// "".
						return null != value ? value.toString() : "-";
					}
				}
		    }
		};
		return customTable;
	}

}
