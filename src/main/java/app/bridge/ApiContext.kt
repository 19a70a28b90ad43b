package app.bridge

class ApiContext(val registrar: Registrar)
