/*
 * Maps two URLs under /manager/rfid/ straight to their views, one described as the dotNet version
 * and one as the java version, with no model data.
 */
package com.obnotix.system.web.controller.manager;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/manager/rfid/", description = "RFID设备连接管理")
public class RfidController
{
	/**
	 * RFID连接
	 * 
	 * @return
	 */
	@RequestMapping(value = "rfidwebnet", description = "dotNet版")
	public String rfidwebnet()
	{
		return "manager/rfid/rfidwebnet";
	}

	/**
	 * RFID连接
	 * 
	 * @return
	 */
	@RequestMapping(value = "rfidwebjava", description = "java版")
	public String rfidwebjava()
	{
		return "manager/rfid/rfidwebjava";
	}
}
