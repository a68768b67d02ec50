javascript:(function(){var s=document.getElementById('adblock-css');if(s){(document.head||document.documentElement).appendChild(s);}})()
