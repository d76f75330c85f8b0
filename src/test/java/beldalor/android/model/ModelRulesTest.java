/*
 * Parses server-style JSON with the app's Gson into alert, reading and search models, and checks
 * the values and texts they derive: alert condition and timespan wording, reading values by index
 * and the parsed time, rounded detail texts, and the exclusive end time of a search.
 */
package beldalor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.model.alert.AlertInfo;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.model.misc.DataSearchCondition;
import beldalor.android.util.GsonUtil;

/**
 * The derived texts and values that the screens show, built from the server's JSON as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	private static <T> T read(String json, Class<T> type) {
		return GsonUtil.getGson().fromJson(json, type);
	}

	@Test
	public void alertConditionAndTimespanTexts() {
		AlertInfo alert = read("{category:'ATP',symbol:2,limit:30,start:'2017-11-01',end:''}", AlertInfo.class);
		// Symbol 2 reads as "大于等于". For ATP, the limit is shown with one decimal followed by °.
		assertEquals("空气温度大于等于30.0°", alert.getCondition());
		assertEquals("2017-11-01 至 不限", alert.getTimespan());
		alert = read("{category:'AHM',symbol:5,limit:40.6,end:'2017-12-01'}", AlertInfo.class);
		// For AHM, the limit 40.6 is rounded to 41 and followed by %.
		assertEquals("空气湿度小于41%", alert.getCondition());
		assertEquals("不限 至 2017-12-01", alert.getTimespan());
		// A missing or empty end reads 不限, and when both ends are empty the timespan collapses to
		// a single 不限.
		assertEquals("不限", read("{start:'',end:''}", AlertInfo.class).getTimespan());
	}

	@Test
	public void readingValuesAndTheirTexts() {
		EnvInfo info = read("{tmid:5,time:'2017-11-04 08:30:00',values:[21.5,60]}", EnvInfo.class);
		assertEquals(60f, info.getValue(1), 0f);
		// HourChartSwitcher asks -1 for a monitor the node lacks, and an index past the values
		assertEquals(0f, info.getValue(-1), 0f);
		assertEquals(0f, info.getValue(2), 0f);
		Calendar time = Calendar.getInstance();
		time.setTime(info.getTime());
		// The time string is read in local time, so the hour stays 8.
		assertEquals(8, time.get(Calendar.HOUR_OF_DAY));

		// ATP is rounded to one decimal and followed by its unit, while AHM is rounded to a whole
		// number with no unit.
		assertEquals("23.5°", read("{code:'ATP',unit:'°',value:23.46}", EnvInfoDetail.class).getTextFull());
		assertEquals("61", read("{code:'AHM',value:60.6}", EnvInfoDetail.class).getTextFull());
	}

	@Test
	public void searchEndsAtTheEndOfTheChosenDay() {
		DataSearchCondition condition = new DataSearchCondition();
		// getRealTo is null until an end date is set.
		assertNull(condition.getRealTo());
		condition.setTo(new GregorianCalendar(2017, 10, 4, 15, 20).getTime());
		// Any time during the chosen day becomes the next midnight. GregorianCalendar months are
		// zero-based.
		assertEquals(new GregorianCalendar(2017, 10, 5).getTime(), condition.getRealTo());
		condition.setTo(new GregorianCalendar(2017, 11, 31).getTime());
		// The last day of a year rolls over into the first day of the next year.
		assertEquals(new GregorianCalendar(2018, 0, 1).getTime(), condition.getRealTo());
	}
}
