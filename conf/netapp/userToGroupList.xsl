<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- useradmin-user-list: userInfo=<user>:<group> -->
<xsl:template match="/">
<xsl:for-each select="results/useradmin-users/useradmin-user-info">
<xsl:text>userInfo=</xsl:text><xsl:value-of select="name"/>:<xsl:value-of select="useradmin-groups/useradmin-group-info/name"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
