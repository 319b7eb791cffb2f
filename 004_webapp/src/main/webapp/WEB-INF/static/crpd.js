/* The thesis screens' script: the unit list of a chosen university and the thesis editor's posts. */
var crpd = {

    /** Fills the unit select (id unitSelectId) with the units of the university chosen in select. */
    fillUnits: function (select, unitSelectId, baseUrl) {
        var units = document.getElementById(unitSelectId);
        units.length = 1; // keeps the empty choice
        if (select.value) {
            fetch(baseUrl + select.value + '/basicOrgUnits', {credentials: 'same-origin', headers: {Accept: 'application/json'}})
                .then(function (response) { return response.json(); })
                .then(function (list) {
                    list.forEach(function (unit) { units.add(new Option(unit.name, unit.id)); });
                });
        }
    },

    /**
     * Posts the rows of one editor section (the element targetId) and the form's hidden fields
     * (the CSRF token) to url and puts the answered fragment in that element. The other fields are
     * bound when the whole form is saved.
     */
    post: function (button, url, targetId) {
        var target = document.getElementById(targetId), data = new URLSearchParams();
        button.form.querySelectorAll('#' + targetId + ' input, input[type=hidden]').forEach(function (input) {
            data.append(input.name, input.value);
        });
        fetch(url, {method: 'POST', body: data, credentials: 'same-origin'})
            .then(function (response) { return response.text(); })
            .then(function (html) { target.innerHTML = html; });
    },

    /**
     * Posts the whole editor form as multipart to its action, with the CSRF token also as a header
     * so that the server reads the body only in the handler. A Redirect answer opens its url, a
     * list answer (an upload over the limit) is shown as messages, an HTML answer is the form with
     * its errors.
     */
    saveThesis: function (form) {
        var data = new FormData(form), files = form.elements.files.files, csrf = form.querySelector('input[data-header]'), headers = {};
        data.delete('files'); // no empty part when no file is chosen
        for (var i = 0; i < files.length; i++) {
            data.append('files', files[i]);
        }
        headers[csrf.dataset.header] = csrf.value;
        document.getElementById('thesisEditMessages').textContent = '';
        fetch(form.action, {method: 'POST', body: data, headers: headers, credentials: 'same-origin'}).then(function (response) {
            if ((response.headers.get('Content-Type') || '').indexOf('json') >= 0) {
                return response.json().then(function (json) {
                    if (json.url) {
                        window.location = json.url;
                    } else {
                        document.getElementById('thesisEditMessages').textContent = json.join(' ');
                    }
                });
            }
            return response.text().then(function (html) {
                document.getElementById('thesisEditMainForm').innerHTML = html;
            });
        });
        return false;
    }
};
