<%@ page import="com.vmware.admin.ui.i18n.JSResourceResolver" %>
<%! private JSResourceResolver resolver = new JSResourceResolver("common/i18n", "resources-locale_"); %>
<!DOCTYPE html>
<html>
<head>
<script src="common/i18n/<%= resolver.geti18NFile(request) %>"></script>
</head>
</html>
