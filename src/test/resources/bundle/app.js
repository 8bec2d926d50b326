function login() {
    B1Handler.setLoginData(JSON.stringify({email: document.getElementById('email').value}));
}
function onBack() {
    history.back();
}
