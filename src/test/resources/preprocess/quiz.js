// Quiz page script: shows a greeting once the page has loaded.
window.addEventListener("load", function() {
	document.title = "Quiz ready";
});
