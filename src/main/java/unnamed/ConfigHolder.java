/*
 * Supplies an EventBus, using the library's default bus whenever no config bus is set.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public final class ConfigHolder
{
	
	EventBus config;

	public final EventBus getConfig() {
		
		 if (this.config != null)
	            return this.config;
		 
		return EventBus.getDefault();
	}

}
