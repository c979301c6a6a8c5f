// The print pages' shared part. Each page, once loaded, asks the app for its data; the app answers
// by calling the page's setHtmlByData with the print data (ManagerBean.PrintData).
function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
        return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
    });
}
function rows(list, COLS) {
    var h = '';
    (list || []).forEach(function (x, i) {
        h += '<tr><td>' + (i + 1) + '</td>';
        COLS.forEach(function (k) {
            h += '<td>' + esc(k == 'isFull' ? (x[k] ? '是' : '否') : x[k]) + '</td>';
        });
        h += '</tr>';
    });
    return h || '<tr><td colspan="' + (COLS.length + 1) + '">无物资</td></tr>';
}
function setHeadAndSigns(d) {
    ['projectName','groupName','unitName','transferAddress','transferDate','dateTime','truckNumber'].forEach(function (k) {
        document.getElementById(k).textContent = d[k] == null ? '' : d[k];
    });
    ['transferSign','truckSign','receiveSign','managerSign'].forEach(function (k) {
        var s = d[k];
        document.getElementById(k).innerHTML = s && s.uri ? '<img src="' + esc(s.uri) + '" alt="签名">' : '未签名';
    });
}
window.onload = function () {
    if (window.contact) window.contact.showPrintData();
};
