/*
 * Exercises the booking, records, audit, date-check and transfer presenters against the back end,
 * with every presenter reporting to one shared Screen. Screen implements all their view contracts.
 * Each test stores a login for a role's phone with signedIn and then attaches presenters to the
 * screen. Screen.await runs one presenter call and blocks until it gets a result or an error,
 * returning the result as whatever type the caller names. Tests confirm effects through further
 * presenter calls: counts rising after a booking, paging without repeats, audit statuses after
 * pass and reject, and lookups by transfer code.
 */
package com.dravelin.com.wzsb.mvp;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.mvp.contract.AuditBackContract;
import com.dravelin.com.wzsb.mvp.contract.AuditContract;
import com.dravelin.com.wzsb.mvp.contract.AuditPassContract;
import com.dravelin.com.wzsb.mvp.contract.ConfirmContract;
import com.dravelin.com.wzsb.mvp.contract.InputInfoContract;
import com.dravelin.com.wzsb.mvp.contract.RecordContract;
import com.dravelin.com.wzsb.mvp.contract.RecordParentContract;
import com.dravelin.com.wzsb.mvp.contract.TransferContract;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean;
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean;
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean;
import com.dravelin.com.wzsb.mvp.presenter.AuditBackPresenter;
import com.dravelin.com.wzsb.mvp.presenter.AuditPassPresenter;
import com.dravelin.com.wzsb.mvp.presenter.AuditPresenter;
import com.dravelin.com.wzsb.mvp.presenter.ConfirmPresenter;
import com.dravelin.com.wzsb.mvp.presenter.InputInfoPresenter;
import com.dravelin.com.wzsb.mvp.presenter.RecordParentPresenter;
import com.dravelin.com.wzsb.mvp.presenter.RecordPresenter;
import com.dravelin.com.wzsb.mvp.presenter.TransferPresenter;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Booking, audit and transfer through the presenters, against the stand-in back end.
 */
public class BookingPresenterTest extends AppTest {

    /** One fake screen for all these presenters: it keeps what it was handed last. */
    static class Screen implements ConfirmContract.View, RecordContract.View, RecordParentContract.View,
            AuditContract.View, AuditPassContract.View, AuditBackContract.View, InputInfoContract.View,
            TransferContract.View {
        /**
         * Holds the payload of the latest callback. Callbacks without a payload store "ok", so a
         * success can be told apart from having no reply at all.
         */
        Object result;
        String error;

        @SuppressWarnings("unchecked")
        <T> T await(Runnable call) {
            result = null;
            error = null;
            call.run();
            waitUntil(() -> result != null || error != null);
            return (T) result;
        }

        public void showError(String errorMsg, int errorCode) {
            error = errorMsg;
        }

        /**
         * showSuccess and checkDateTimeSucc carry no data, so tests compare the returned value
         * with "ok".
         */
        public void showSuccess() {
            result = "ok";
        }

        public void checkDateTimeSucc() {
            result = "ok";
        }

        public void setDetailInfo(TeamBean.DetailBean detailBean) {
            result = detailBean;
        }

        public void setList(List<TeamBean.RecordItemBean> list) {
            result = list;
        }

        public void setNumber(TeamBean.ApplyListCountBean numberBean) {
            result = numberBean;
        }

        /**
         * This setList overload receives the audit page and is told apart from the records setList
         * only by its parameter type.
         */
        public void setList(ManagerBean.ApplyListBean listBean) {
            result = listBean;
        }

        public void setWareHouseList(List<ManagerBean.WareHouseItemBean> list) {
            result = list;
        }

        public void setWareHouseUserList(List<ManagerBean.WareHouseUserItemBean> list) {
            result = list;
        }

        public void setHoliday(List<TeamBean.HolidayBean> list) {
            result = list;
        }

        public void setTime(List<TeamBean.TimeBean> list) {
            result = list;
        }

        public void getDetail(ManagerBean.DetailBean detailBean) {
            result = detailBean;
        }

        public void closeSoftKeyboard() {
        }

        public void showLoading() {
        }

        public void dismissLoading() {
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * empty Screen.
     */
    private final Screen screen = new Screen();

    /** Stores the login as the login screen does; the app signs in on the first expired-token reply. */
    private static void signedIn(String phone) {
        LoginModel stored = new LoginModel();
        // Any token left stored from an earlier test is replaced by an empty one, so calls start
        // from this phone's credentials.
        stored.setToken("");
        stored.setPhone(phone);
        stored.setPassword("abc12345");
        stored.setLoginType(0);
    }

    private static String day(int fromToday) {
        // LocalDate.toString gives the ISO year-month-day form. A negative offset gives a past
        // day, as day(-1) does in the date-check test.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    @Test
    public void bookingShowsUpInTheRecordsAndTheCounts() {
        signedIn("13800000001");
        RecordParentPresenter counts = new RecordParentPresenter();
        counts.attachView(screen);
        // The pending count (getDsh) is recorded before the booking, so the test checks for a rise
        // of exactly one rather than a fixed number.
        int pending = screen.<TeamBean.ApplyListCountBean>await(counts::getCount).getDsh();

        TeamSubmitBean.InsertBookBean book = new TeamSubmitBean.InsertBookBean();
        book.setUserName("张建国");
        book.setUserPhone("13800000001");
        book.setBookDate(day(10));
        book.setBookTime("14:00-16:00");
        book.getProjectId().add("5002");
        book.getMaterial().add(new TeamSubmitBean.InsertBookBean.Material("5105", 100, "5002", "", "废旧导线", 3000, 3000, "米"));
        ConfirmPresenter confirm = new ConfirmPresenter();
        confirm.attachView(screen);
        assertEquals("ok", screen.await(() -> confirm.insertBook(book)));

        RecordPresenter records = new RecordPresenter();
        records.attachView(screen);
        // The new booking is found by its date prefix and project name, not by position, because
        // other bookings share the list.
        List<TeamBean.RecordItemBean> list = screen.await(() -> records.getList(1));
        assertTrue(list.stream().anyMatch(r -> r.getBookDate().startsWith(day(10))
                && r.getProjectName().contains("城东配网线路迁改工程")));
        assertEquals(pending + 1, screen.<TeamBean.ApplyListCountBean>await(counts::getCount).getDsh());
    }

    @Test
    public void auditListPagesTenAtATime() {
        signedIn("13800000002");
        AuditPresenter audit = new AuditPresenter();
        audit.attachView(screen);
        Set<String> seen = new HashSet<>();
        ManagerBean.ApplyListBean page;
        // n is the next page number. p takes a copy of it because the lambda needs an effectively
        // final value.
        int n = 1;
        do {
            int p = n++;
            page = screen.await(() -> audit.requestList("", 1, 10, p));
            assertTrue(page.getList().size() <= 10);
            // Set.add returns false for an id already seen, so an application that appears on two
            // pages fails here.
            page.getList().forEach(item -> assertTrue(seen.add(item.getId())));
        } while (!page.getList().isEmpty());
        // With two full pages and an empty third, n ends at 4. So n > 3 proves that at least two
        // requests returned items.
        assertTrue(n > 3);
        // Every id counted once across all pages must add up to the back end's reported total.
        assertEquals(seen.size(), page.getTotal());
    }

    @Test
    public void passAndRejectMoveApplicationsTo2And3() {
        signedIn("13800000002");
        AuditPresenter audit = new AuditPresenter();
        audit.attachView(screen);
        List<ManagerBean.ApplyListBean.ApplyItemBean> pending =
                screen.<ManagerBean.ApplyListBean>await(() -> audit.requestList("", 1, 10, 1)).getList();
        // Needs at least two pending applications: the first is passed and the second rejected.
        String passed = pending.get(0).getId(), rejected = pending.get(1).getId();

        AuditPassPresenter pass = new AuditPassPresenter();
        pass.attachView(screen);
        // The first warehouse and the first receiver in their lists are enough for a pass.
        String house = screen.<List<ManagerBean.WareHouseItemBean>>await(pass::getWareHouseList).get(0).getId();
        String receiver = screen.<List<ManagerBean.WareHouseUserItemBean>>await(pass::getUserList).get(0).getId();
        assertEquals("ok", screen.await(() -> pass.pass(house, passed, receiver)));
        AuditBackPresenter back = new AuditBackPresenter();
        back.attachView(screen);
        assertEquals("ok", screen.await(() -> back.back(rejected, "物资清单与实际不符")));
        // Only a pending application can be rejected.
        assertNull(screen.await(() -> back.back(passed, "物资清单与实际不符")));
        // The refusal has to carry a non-empty message, which await leaves in screen.error.
        assertTrue(screen.error, screen.error.length() > 0);

        // Each application must show up in the tab whose number matches its new status.
        assertEquals(2, statusIn(audit, 2, passed));
        assertEquals(3, statusIn(audit, 3, rejected));
    }

    private int statusIn(AuditPresenter audit, int tab, String id) {
        // Asks for up to 100 items on page 1 of the tab. findFirst().get() throws if the id is
        // missing, which fails the test.
        ManagerBean.ApplyListBean list = screen.await(() -> audit.requestList("", tab, 100, 1));
        return list.getList().stream().filter(item -> item.getId().equals(id)).findFirst().get().getStatus();
    }

    @Test
    public void dateCheckAllowsAFreeFutureSlotAndRefusesAPastOne() {
        signedIn("13800000001");
        InputInfoPresenter input = new InputInfoPresenter();
        input.attachView(screen);
        // A day ten days ahead with a morning slot is expected to be free.
        assertEquals("ok", screen.await(() -> input.checkDateTime(new TeamSubmitBean.CheckDateTimeBean(day(10), "08:00-10:00"))));
        assertNull(screen.await(() -> input.checkDateTime(new TeamSubmitBean.CheckDateTimeBean(day(-1), "08:00-10:00"))));
        assertEquals("当前时间已过，不可选择当前时间！", screen.error);
    }

    @Test
    public void transferFindsTheApplicationByItsCode() {
        signedIn("13800000001");
        RecordPresenter records = new RecordPresenter();
        records.attachView(screen);
        // Takes the first record on tab 2 and its transfer code, read while signed in as the team
        // user.
        TeamBean.RecordItemBean record = screen.<List<TeamBean.RecordItemBean>>await(() -> records.getList(2)).get(0);

        // Replaces the stored login, so the transfer presenter's calls run as the 13800000005
        // account.
        signedIn("13800000005");
        TransferPresenter transfer = new TransferPresenter();
        transfer.attachView(screen);
        ManagerBean.DetailBean detail = screen.await(() -> transfer.getDetailByCode(record.getTransferCode()));
        assertEquals(record.getId(), detail.getId());
        // An unknown code gives no detail (null result) and a specific error message.
        assertNull(screen.await(() -> transfer.getDetailByCode("00000000")));
        assertEquals("移交码不存在，请核对后重新输入", screen.error);
    }
}
