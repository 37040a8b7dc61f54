/*
 * Builds, fetches, stores and updates this device's SDKConfiguration, keyed by the name from
 * getDeviceName. getConfigurations reads the IC base address and token from the request JSON and
 * fetches the IC's configuration for this device. If it gets one, it clears the stored
 * configurations, fills any missing capture thresholds from Capture's static getters, stores it
 * and posts it back to the IC; if not, it stores local defaults instead. It then reads the stored
 * row back, returns it encoded and sets ConfigUtil.CAPTURE_MODE from it. putConfigurations updates
 * the stored row from partial JSON, and returnConfiguration reads the stored row or creates one.
 */
package net.drarimex.mrdc.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.SDKConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.SessionIdGenerator;
import net.drarimex.mrdc.camera.java.Capture;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;
import net.drarimex.mrdc.handler.proxy.StandardResponse.ResponseDataTypeEnum;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This controller handles the device configuration, locally and on the IC.
 */
public class ConfigurationsController {

	/**
	 * Used as the error text in encoded failures, and as the key getConfigurations looks for in
	 * the result of postConfigurations to detect a failed post.
	 */
	private static final String 		ERRO 								= "erro";

	/**
	 * Default maximum checks and maximum age written into every configuration that
	 * fillWithLocalConfigValues builds.
	 */
	public static final Integer 		MAXIMUM_CHECKS 						= 5;
	public static final Integer 		MAXIMUM_AGE 						= 1;

	/**
	 * Set once in the constructor; every configuration read, insert, update and clean in this
	 * class goes through it.
	 */
	private SdkmrdcDB                   db                      			= null;
	/**
	 * When set, fillWithLocalConfigValues pushes the thresholds into this instance.
	 * getConfigurations may put a temporary instance here and clear it again before returning.
	 */
	private Capture 					capture 							= null;

	/**
	 * SessionId used for audits. It is generated once, when this class is loaded,
	 * as a string of 10 characters.
	 */
	public static 		String 			localSessionID = SessionIdGenerator.generate(10);

	/**
	 * The Constructor of the Configurations Controller.
	 * A null capture is ignored.
	 * @param context
	 * - The android context of the application.
	 * @param capture
	 * - The JNI class.
	 */
	public ConfigurationsController(Context context, Capture capture) {
		// The context is used only to obtain the database instance.
		this.db = SdkmrdcDB.getInstance(context);

		// A null capture leaves the field null, so fillWithLocalConfigValues then stores 0.0 for
		// all four thresholds.
		if(capture != null){
			this.capture = capture;
		} 
	}
	
	/**
	 * Rebuilt on every call so that the log tag includes the SDK version.
	 */
	private static String TAG() { 
		return "SDKmRDC|"+ SDKVersion.getVersion() +"|" + ConfigurationsController.class.getName();
	}

	/**
	 * Upper-cases only the first character and leaves the rest unchanged: "pixel 7" becomes "Pixel
	 * 7", and "" stays "". A null argument throws NullPointerException.
	 */
	private static String capitalize(String str) {
	    if (str.isEmpty()) {
	        return "";
	    }
	    char first = str.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return str;
	    } else {
	        return Character.toUpperCase(first) + str.substring(1);
	    }
	}

	/**
	 * Returns what db.newConfiguration gives back, not the object built here, so callers get the
	 * stored form.
	 */
	private SDKConfiguration fillAndInsertLocalSdkConfiguration(){

		SDKConfiguration c = fillWithLocalConfigValues();

		return this.db.newConfiguration(c);
	}

	/**
	 * Scans the running app processes for the one whose pid equals this process's pid. It returns
	 * "" when none matches.
	 */
	private String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	/**
	 * The model alone is used when it already starts with the manufacturer, which avoids a
	 * repeated word; the check is case-sensitive. For example, manufacturer "google" with model
	 * "Pixel" gives "Google Pixel". The name is empty, and so replaced by "Generic Device", only
	 * when both values are empty.
	 */
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String deviceName = "";
	    if (model.startsWith(manufacturer)) {
	        deviceName = capitalize(model);
	    } else {
	        deviceName = capitalize(manufacturer) + " " + capitalize(model);
	    }
	    if(deviceName.isEmpty())
	    {
			ServerHandler.Log_e(TAG(), "ConfigurationsController :: getDeviceName() Error: The device name could not be found!");
	    	deviceName = "Generic Device";
		}
	    return deviceName;
	}

	/**
	 * Get the SessionID used for audits.
	 */
	public static String getLocalSessionID(){
		return localSessionID;
	}

	/**
	 * Each field is set only when its key is present, non-null and non-empty or positive.
	 * org.json's isNull is also true for a missing key, so {"maximumChecks":0} leaves
	 * maximumChecks unset, the same as omitting it. A non-numeric count makes getInt throw a
	 * JSONException.
	 */
	private SDKConfiguration parseConfigurationJson(JSONObject configurationJson) throws JSONException{
		SDKConfiguration config = new SDKConfiguration();

		String tmpCaptureMode = configurationJson.isNull("captureMode") ? "" : configurationJson.getString("captureMode");
		if(!tmpCaptureMode.isEmpty()){
			config.setCaptureMode(SDKConfiguration.CaptureModeEnum.fromValue(tmpCaptureMode));
		}

		int tmpMaxChecks = configurationJson.isNull("maximumChecks") ? 0 : configurationJson.getInt("maximumChecks");
		if(tmpMaxChecks > 0){
			config.setMaximumChecks(tmpMaxChecks);
		} 

		int tmpMaxAge = configurationJson.isNull("maximumAge") ? 0 : configurationJson.getInt("maximumAge");
		if(tmpMaxAge > 0){
			config.setMaximumAge(tmpMaxAge);
		}
		
		String tmpImgFormat = configurationJson.isNull("imageFormat") ? "" : configurationJson.getString("imageFormat");
		if(!tmpImgFormat.isEmpty()){
			config.setImageFormat(SDKConfiguration.ImageFormatEnum.fromValue(tmpImgFormat));
		}

		String tmpCmc7Recogn = configurationJson.isNull("cmc7Recognition") ? "" : configurationJson.getString("cmc7Recognition");
		if(!tmpCmc7Recogn.isEmpty()){
			config.setCmc7Recognition(SDKConfiguration.Cmc7RecognitionEnum.fromValue(tmpCmc7Recogn));
		}

		String tmpImgQualAss = configurationJson.isNull("imageQualityAssurance") ? "" : configurationJson.getString("imageQualityAssurance");
		if(!tmpImgQualAss.isEmpty()){
			config.setImageQualityAssurance(SDKConfiguration.ImageQualityAssuranceEnum.fromValue(tmpImgQualAss));
		}

		return config;
	}

	/**
	 * Posts the local device configuration params to the IC.
	 * @param resp asyncHttpServerResponse is the response object. Its HTTP status code is set here.
	 * @return JSONObject with the encoded result of the post.
	 * @throws IOException 
	 * @throws JSONException 
	 */
	private JSONObject postConfigurations(AsyncHttpServerResponse resp, SDKConfiguration config, DefaultApi defaultApi) throws IOException, JSONException {

		ServerHandler.Log_d(TAG(), "postConfigurations - begin");
		SDKConfiguration response =  null;
		JSONObject encodedResult = new JSONObject();

		try {
			// getToken returns null on any login failure, and that null is passed on to
			// addConfiguration.
			String token = ControllersUtil.getToken(defaultApi.getApiClient().getBasePath());

			if(config != null){
				response = defaultApi.addConfiguration(config, token);

				resp.code(200);

				encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_OK, null, ResponseDataTypeEnum.SDKCONFIGURATION, response, null);

				return encodedResult;
			} else {
				// The response status is 500 while the encoded body carries HTTP_FORBIDDEN.
				resp.code(500);
				encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_FORBIDDEN, "Falha ao cadastrar configuração", ResponseDataTypeEnum.NONE, null, null);

				return encodedResult;
			}

		} catch (ApiException e) {

			ServerHandler.Log_e(TAG(), "ConfigurationsController :: postConfigurations() Error: " + e.getMessage());

			// The response status is 500 on every ApiException. The encoded code is 401 for an
			// unauthorized reply, the exception's own code when it is positive, and 500 when the
			// code is zero or negative.
			if(e.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
				resp.code(500);
				encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_UNAUTHORIZED, ERRO, ResponseDataTypeEnum.NONE, null, null);
				return encodedResult; 
			} else if(e.getCode() > 0){
				resp.code(500);
				encodedResult = JsonUtils.getInstance().encodeResult(e.getCode(), ERRO, ResponseDataTypeEnum.NONE, null, null);
				return encodedResult; 
			} else {
				resp.code(500);
				encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_INTERNAL_ERROR, ERRO, ResponseDataTypeEnum.NONE, null, null);
				return encodedResult; 
			}
		}

	}

	/**
	 * Stores each configuration in list order. A null from newConfiguration is logged, and the
	 * loop goes on with the next entry. A null or empty list does nothing.
	 */
	private void saveExternalConfigurations(List<SDKConfiguration> configList){
		if(configList != null && !configList.isEmpty()){
			Iterator<SDKConfiguration> it = configList.iterator();
			while(it.hasNext()){
				SDKConfiguration config = it.next();
				SDKConfiguration saved = this.db.newConfiguration(config);
				if(saved == null){
					ServerHandler.Log_e(TAG(), "Configuracao nao foi salva");
				}
			}
		}
	}  

	/**
	 * Builds the default configuration named after the device. The thresholds come from Capture's
	 * static getters and are also pushed into the held capture via setConfidenceBluriness, so the
	 * instance and the stored values agree.
	 */
	public SDKConfiguration fillWithLocalConfigValues(){

		String deviceName = getDeviceName();
		SDKConfiguration c = new SDKConfiguration();
		c.setConfigurationName(deviceName);
		c.setCaptureMode(SDKConfiguration.CaptureModeEnum.AUTOMATIC);
		c.setMaximumChecks(MAXIMUM_CHECKS);
		c.setMaximumAge(MAXIMUM_AGE);
		c.setImageFormat(SDKConfiguration.ImageFormatEnum.JPG);
		c.setCmc7Recognition(SDKConfiguration.Cmc7RecognitionEnum.ENABLED);
		c.setImageQualityAssurance(SDKConfiguration.ImageQualityAssuranceEnum.ENABLED);

		if(this.capture != null)
		{
			double minConfidence = Capture.getMinConfidence();
			double minFrameConfidence = Capture.getMinFrameConfidence();
			double maxBlurinessFactor = Capture.getMaxBlurinessFactor();
			double maxCannyBlurinessFactor = Capture.getMaxCannyBlurinessFactor();

			this.capture.setConfidenceBluriness(minConfidence, minFrameConfidence, maxBlurinessFactor, maxCannyBlurinessFactor);
			c.setMinConfidence(minConfidence);
			c.setMinFrameConfidence(minFrameConfidence);
			c.setMaxBlurinessFactor(maxBlurinessFactor);
			c.setMaxCannyBlurinessFactor(maxCannyBlurinessFactor);
			ServerHandler.Log_d(TAG(), "ConfigurationsController :: fillWithLocalConfigValues() :: Confidence parameters where set");
		}
		else
		{
			c.setMinConfidence(0.0);
			c.setMinFrameConfidence(0.0);
			c.setMaxBlurinessFactor(0.0);
			c.setMaxCannyBlurinessFactor(0.0);
			ServerHandler.Log_e(TAG(), "ConfigurationsController :: fillWithLocalConfigValues() :: Error: capture is null");
		}

		return c;
	}

	/**
	 * Get the device Configuration.
	 * @param resp asyncHttpServerResponse is the response object. Its HTTP status code is set here.
	 * @param jsonObj JSONObject with the IC base address and token.
	 * @return JSONObject, encoded as requested in the interface specification.
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public JSONObject getConfigurations(AsyncHttpServerResponse resp, JSONObject jsonObj) throws IOException, JSONException {

		ServerHandler.Log_d(TAG(), "getConfigurations - begin");

		// Status is preset to 500, so any path that never reaches a success branch answers 500.
		// This includes a null or empty jsonObj, which returns the preset encoded error at the
		// end.
		resp.code(500);

		JSONObject encodedResult = new JSONObject();

		try {

			encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_INTERNAL_ERROR, "Falha ao obter configuracoes", ResponseDataTypeEnum.NONE, null, null);
			
			if(jsonObj != null && jsonObj.length() > 0){

				// getString throws a JSONException when the key is missing; the catch below turns
				// it into a 500. newDefaultApi reuses its cached client when the base path ends
				// with the same "/v2" address.
				String baseURL = jsonObj.getString(ConfigUtil.SERVER_EXT) + "/v2";
				DefaultApi defaultApi = ControllersUtil.newDefaultApi(baseURL);

				String token		= jsonObj.getString("TOKEN_IC");
				
				ServerHandler.Log_d(TAG(), "getConfigurations - get ic config");

				SDKConfiguration configuration = null;

				configuration = defaultApi.getConfiguration(getDeviceName(), token);
				
				if (configuration != null)
				{
					// The count of removed rows is only logged.
					int rows = this.db.cleanConfigurations();

					// Forces the stored name to this device's, so that the lookup by getDeviceName
					// further down finds the row.
					if(getDeviceName() != configuration.getConfigurationName())
					{
						configuration.setConfigurationName(getDeviceName());
					}

					// set when a temporary Capture is created here only to read the parameters
					boolean foreigncamera = false;
					// If any of the four thresholds is missing, all four are overwritten from
					// Capture's static getters. A temporary Capture is created only when none is
					// held, and foreigncamera becomes true only if both the constructor and
					// setDetector succeed. If they throw, the error is logged and the static
					// values are read anyway.
					if ((configuration.getMinConfidence() == null) || (configuration.getMinFrameConfidence() == null) || (configuration.getMaxBlurinessFactor() == null) || (configuration.getMaxCannyBlurinessFactor() == null))
					{
						ServerHandler.Log_w(TAG(), "ConfigurationsController :: getConfigurations() :: Warning: some capture parameters are null");
						if(this.capture == null)
						{
							try {
								this.capture = new Capture();
								this.capture.setDetector();
								foreigncamera = true;
							}
							catch(Exception e)
							{
								ServerHandler.Log_e(TAG(), "ConfigurationsController :: getConfigurations() :: Error: " + e.getMessage());
							}
						}
						configuration.setMinConfidence(Capture.getMinConfidence());
						configuration.setMinFrameConfidence(Capture.getMinFrameConfidence());
						configuration.setMaxBlurinessFactor(Capture.getMaxBlurinessFactor());
						configuration.setMaxCannyBlurinessFactor(Capture.getMaxCannyBlurinessFactor());
					}
					
					ServerHandler.Log_d(TAG(), "getConfigurations - refreshing local config: " + rows);

					// Replaced by the stored result, which the null check further down allows for.
					configuration = this.db.newConfiguration(configuration);
					// Drops only a Capture created here, so the field returns to what the
					// constructor left.
					this.capture = foreigncamera?null:this.capture;
				}
				else
				{

					// With no configuration from the IC, local defaults are stored and posted
					// instead.
					configuration = fillAndInsertLocalSdkConfiguration();
				}
				
				// Passed on even when null, before the null check below.
				AuditController.setConfiguration(configuration);
				if(configuration != null){

					ServerHandler.Log_d(TAG(), "getConfigurations - post local config to ic");

					// The configuration is posted with a fresh token. postConfigurations sets the
					// response status itself, and the success branches below overwrite it with
					// 200.
					JSONObject postJsonResult = postConfigurations(resp, configuration, defaultApi);
					// On failure the status set by postConfigurations is kept, and the generic
					// failure message is returned.
					if(postJsonResult.has(ERRO)){

						ServerHandler.Log_e(TAG(), "getConfigurations - Error while posting configurations to the IC");

						encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_INTERNAL_ERROR, "Falha ao obter configuracoes", ResponseDataTypeEnum.NONE, null, null);
						return encodedResult;
					} else {

						ServerHandler.Log_d(TAG(), "getConfigurations - Success while posting configurations to the IC");
					}
				}
				
				ServerHandler.Log_d(TAG(), "getConfigurations - select local config");
				
				// Reads the row back by device name, so the result is what the database holds, not
				// the object that was posted.
				SDKConfiguration config = this.db.getConfiguration(getDeviceName());

				if(config == null){

					ServerHandler.Log_d(TAG(), "getConfigurations - select local not found");

					resp.code(200);
					configuration = fillAndInsertLocalSdkConfiguration();
					// The global capture mode follows whichever configuration is returned.
					ConfigUtil.CAPTURE_MODE = configuration.getCaptureMode().toString(); 
					encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_OK, null, ResponseDataTypeEnum.SDKCONFIGURATION, configuration, null);
					return encodedResult;

				} else {

					ServerHandler.Log_d(TAG(), "getConfigurations - select local found");

					resp.code(200);
					ConfigUtil.CAPTURE_MODE = config.getCaptureMode().toString(); 
					encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_OK, null, ResponseDataTypeEnum.SDKCONFIGURATION, config, null);
					return encodedResult;
				} 
			}

		} catch (Exception e) {

			// Any exception, including a JSONException or an ApiException from getConfiguration,
			// ends here with status 500.
			ServerHandler.Log_d(TAG(), "getConfigurations - Exception - message: " + e.getMessage());

			resp.code(500);
			// The message is wrapped as a JSON object. org.json's put with a null value removes
			// the key, so an exception without a message gives "erro: {}".
			encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_INTERNAL_ERROR, "erro: " + new JSONObject().put("erro", e.getMessage()), ResponseDataTypeEnum.NONE, null, null);
			return encodedResult;
		}
		// Reached only when jsonObj is null or empty.
		return encodedResult;
	}

	/**
	 * Put the device Configuration.
	 * @param resp asyncHttpServerResponse is the response object. Its HTTP status code is set here.
	 * @param jsonArray JSONArray whose first element holds the "configuration" object.
	 * @return JSONObject, encoded as requested in the interface specification.
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public JSONObject putConfigurations(AsyncHttpServerResponse resp, JSONArray jsonArray) throws IOException, JSONException {

		// Preset answer: status 500 with an encoded 400. It is returned unchanged when the array
		// is null or empty, or when the "configuration" object is missing or empty.
		resp.code(500);
		JSONObject encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_BAD_REQUEST, "Parâmetros de configuração inválidos.", ResponseDataTypeEnum.NONE, null, null);

		if(jsonArray != null && jsonArray.length() > 0){
			// Only the first element is read. getJSONObject throws a JSONException, which
			// propagates, when that element is not an object.
			JSONObject jsonObject = jsonArray.getJSONObject(0).optJSONObject("configuration");
			if(jsonObject != null && jsonObject.length() != 0){

				SDKConfiguration configuration = parseConfigurationJson(jsonObject);
				// the device keeps one configuration, under its name, as getConfigurations stores it
				configuration.setConfigurationName(getDeviceName());

				// A count of 0 means no row was updated, which is reported as not found.
				int rows = this.db.putConfiguration(configuration);

				if(rows == 0){
					resp.code(500);
					encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_NOT_FOUND, "Configuração não encontrada.", ResponseDataTypeEnum.SDKCONFIGURATION, null, null);
				} else {
					resp.code(200);
					// without a capture mode the stored configuration keeps the automatic one
					ConfigUtil.CAPTURE_MODE = (configuration.getCaptureMode() != null ? configuration.getCaptureMode() : SDKConfiguration.CaptureModeEnum.AUTOMATIC).toString();
					encodedResult = JsonUtils.getInstance().encodeResult(HttpURLConnection.HTTP_OK, null, ResponseDataTypeEnum.SDKCONFIGURATION, configuration, null);
				}
			} else {
				ServerHandler.Log_e(TAG(), "invalid config_json");
			}
		}
		return encodedResult;
	}

	/**
	 * Reads the device's stored configuration, or stores defaults when none is found. It returns
	 * null only if that insert returns null.
	 */
	public SDKConfiguration returnConfiguration()
	{
		SDKConfiguration config = this.db.getConfiguration(getDeviceName());
		if(config == null){

			ServerHandler.Log_i(TAG(), "ConfigurationsController :: returnConfiguration() :: Configuration not found locally! Creating a new one");
			config = fillAndInsertLocalSdkConfiguration();
		}
		return config;
	}
}
